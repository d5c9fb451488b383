/*
 * Builds the customer-side requests for the service and order flow: listing craftsmen, orders,
 * coupons and saved items, submitting service requests and bookings, broadcasting and choosing
 * craftsmen, paying, commenting, and order chat. Each method puts its arguments into a list of
 * name/value pairs, or into a multipart entity when a file is attached. It then passes that body,
 * an endpoint path and the expected result class to doPost or uploadAudio, both inherited from
 * BizBase. Every method is void, so any response is handled outside these methods. The class has
 * no fields of its own besides the string constants.
 */
package com.zallelix.user.biz;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Context is only forwarded to the BizBase constructor; doPost and uploadAudio come from that
 * base class.
 */
public class TradeBiz extends BizBase {

	/**
	 * Sent as the client field by sentRequests, sentRequestsWithNoSound and sendAppointment.
	 */
	public static final String CLIENT = "android";
	/**
	 * Page size sent as size by the paged lists here: craftsmen, orders, coupons and collections.
	 * It is kept as a string because pair values are strings. getCoversation does not use it and
	 * sends 1000 instead.
	 */
	public static final String BACK_NUMBER = "10";
	public static final String SEQ = "desc";
	/**
	 * Fixed num value sent by sendAppointment, which has no num parameter of its own.
	 */
	public static final String DefNum = "1";

	public TradeBiz(Context context) {
		super(context);
	}

	/**
	 * 获取工和列表
	 */
	public void getTechnicians(String type, String lon, String lat,
			String seq, String startid, String s_id, String distance) {
		// Paging is driven by the caller's startid, sent as start, with size fixed at BACK_NUMBER
		// (10). This overload differs from the six-argument one only by also sending distance.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("longitude", lon));
		list.add(new BasicNameValuePair("latitude", lat));
		list.add(new BasicNameValuePair("orderby", type));
		list.add(new BasicNameValuePair("seq", seq));
		list.add(new BasicNameValuePair("start", startid));
		list.add(new BasicNameValuePair("distance", distance));
		list.add(new BasicNameValuePair("size", BACK_NUMBER));
		list.add(new BasicNameValuePair("specialty_id", s_id));
		doPost("/app/user/craftList", String.class, list);
	}

	/**
	 * Posts the same craftList request as the seven-argument overload, minus the distance pair.
	 * Use this one when no distance filter is to be sent.
	 */
	public void getTechnicians(String type, String lon, String lat,
			String seq, String startid, String s_id) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("longitude", lon));
		list.add(new BasicNameValuePair("latitude", lat));
		list.add(new BasicNameValuePair("orderby", type));
		list.add(new BasicNameValuePair("seq", seq));
		list.add(new BasicNameValuePair("start", startid));
		list.add(new BasicNameValuePair("size", BACK_NUMBER));
		list.add(new BasicNameValuePair("specialty_id", s_id));
		doPost("/app/user/craftList", String.class, list);
	}

	/**
	 * @param pay_state
	 *            1 订单未支付，2已支付的订单
	 * @param state
	 *            //订单状态 6 订单提交成功 8 工匠已出发 13至服务工匠撤消订单 14 至服务顾客撤消订单
	 *            34已完成的订单,39，已取货确认
	 */
	public void getOrders(String startid, int s_id, int state, int pay_state) {
		// The three int filters are turned into strings with String.valueOf. For example, state 34
		// with pay_state 2 goes out as state=34 and pay_state=2, next to the paging start and
		// size.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("start", startid));
		list.add(new BasicNameValuePair("specialty_id", String.valueOf(s_id)));
		list.add(new BasicNameValuePair("state", String.valueOf(state)));
		list.add(new BasicNameValuePair("pay_state", String.valueOf(pay_state)));
		list.add(new BasicNameValuePair("size", BACK_NUMBER));
		doPost("/app/user/getUserOrder", String.class, list);
	}

	/**
	 * 获取优惠券的列表
	 */
	public void getCouPons(String startid) {
		// Only start and size are sent; getCollection follows the same pattern against its own
		// endpoint.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("start", startid));
		list.add(new BasicNameValuePair("size", BACK_NUMBER));
		doPost("/app/user/getCoupon", String.class, list);
	}

	/**
	 * 收藏
	 */
	public void getCollection(String startid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("start", startid));
		list.add(new BasicNameValuePair("size", BACK_NUMBER));
		doPost("/app/user/getCollection", String.class, list);
	}

	/**
	 * 开通城市列表
	 */
	public void getOpenCitys() {
		// Passes null instead of a parameter list because this call has no arguments; getBanner
		// and getCategory do the same.
		doPost("/app/user/getOpenCitys", String.class, null);
	}

	/**
	 * @param lon
	 *            经度
	 * @param lat
	 *            纬度
	 * @param province
	 *            省
	 * @param city
	 *            城市
	 * @param street
	 *            地址
	 * @param service_type
	 *            需求类型 0表示及时，1表示预约
	 * @param can_accept_price
	 *            接受价格 范围(0-5000) 当为即时需求请传入接受价格，此字段为预约需求不用传
	 * @param options
	 *            工匠选项，请看需求选项列表
	 * @param s_id
	 *            需求大类
	 * @param user_msg
	 *            用户语音描述文字
	 */
	public void sentRequestsWithNoSound(String num, String lon, String lat,
			String province, String city, String street, String service_type,
			String can_accept_price, String options, String s_id,
			String user_msg, String tel, String bookTime, String type) {
		// Plain form-encoded variant of sentRequests for requests without a voice clip. It posts
		// to the same reqSVC2 endpoint, but with no sound or sound_time fields, and it goes
		// through doPost rather than uploadAudio.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("num", num));
		list.add(new BasicNameValuePair("lng", lon));
		list.add(new BasicNameValuePair("lat", lat));
		list.add(new BasicNameValuePair("province", province));
		list.add(new BasicNameValuePair("city", city));
		list.add(new BasicNameValuePair("address", street));
		list.add(new BasicNameValuePair("client", CLIENT));
		list.add(new BasicNameValuePair("service_type", service_type));
		list.add(new BasicNameValuePair("can_accept_price", can_accept_price));
		list.add(new BasicNameValuePair("options", options));
		list.add(new BasicNameValuePair("specialty_id", s_id));
		list.add(new BasicNameValuePair("user_msg", user_msg));
		// tel and booktime travel as a pair. They are added only when both are non-null, so a call
		// that supplies only one of them sends neither.
		if (tel != null && bookTime != null) {
			list.add(new BasicNameValuePair("tel", tel));
			list.add(new BasicNameValuePair("booktime", bookTime));
		}
		// type is appended after the optional pair, so the pair order is the same whether or not
		// tel and booktime are present.
		list.add(new BasicNameValuePair("type", type));
		doPost("/app/user/reqSVC2", String.class, list);
	}

	/**
	 * 提交请求
	 */
	public void sentRequests(String num, String lon, String lat,
			String province, String city, String street, String service_type,
			String can_accept_price, String sound, String sound_time,
			String options, String s_id, String user_msg, String tel, String bookTime, String type) {
		// A multipart body is used because a voice file is attached. Each text field is wrapped in
		// a StringBody with an explicit UTF-8 charset, so non-ASCII address or message text is
		// encoded as UTF-8.
		try {
			MultipartEntity mult = new MultipartEntity();

			mult.addPart("num", new StringBody(num, Charset.forName("UTF-8")));
			mult.addPart("lng", new StringBody(lon, Charset.forName("UTF-8")));
			mult.addPart("lat", new StringBody(lat, Charset.forName("UTF-8")));
			mult.addPart("province", new StringBody(province, Charset.forName("UTF-8")));
			mult.addPart("city",new StringBody(city, Charset.forName("UTF-8")));
			mult.addPart("address",new StringBody(street, Charset.forName("UTF-8")));
			mult.addPart("client",new StringBody(CLIENT, Charset.forName("UTF-8")));
			mult.addPart("service_type", new StringBody(service_type, Charset.forName("UTF-8")));
			mult.addPart("specialty_id",new StringBody(s_id, Charset.forName("UTF-8")));
			mult.addPart("can_accept_price", new StringBody(can_accept_price, Charset.forName("UTF-8")));
			mult.addPart("sound_time", new StringBody(sound_time, Charset.forName("UTF-8")));
			mult.addPart("user_msg", new StringBody(user_msg, Charset.forName("UTF-8")));
			mult.addPart("options",new StringBody(options, Charset.forName("UTF-8")));
			// Same pairing rule as in sentRequestsWithNoSound: tel and booktime go in together or
			// not at all.
			if (tel != null && bookTime != null) {
				mult.addPart("tel", new StringBody(tel, Charset.forName("UTF-8")));
				mult.addPart("booktime", new StringBody(bookTime, Charset.forName("UTF-8")));
			}
			mult.addPart("type", new StringBody(type, Charset.forName("UTF-8")));
			// sound is a local file path. The file at that path goes in the sound part, and the
			// whole entity is handed to uploadAudio instead of doPost.
			File file = new File(sound);
			mult.addPart("sound", new FileBody(file));
			uploadAudio("/app/user/reqSVC2", mult, String.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param reqisterid
	 *            1代表订单未完成 2，订单已确认 3，无订单 4, 不能创建需求
	 */
	public void getRequestCodition(String reqisterid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The id is sent under the key reqid, the same key broadcast, getBroadcastCount,
		// getRspList and cancel use for the request or order id.
		list.add(new BasicNameValuePair("reqid", reqisterid));
		doPost("/app/user/chkREQ", String.class, list);
	}

	/**
	 * 广播
	 */
	public void broadcast(String orderid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("reqid", orderid));
		doPost("/app/user/broadcast", String.class, list);
	}

	/**
	 * @param orderid
	 *            订单编号
	 */
	public void getBroadcastCount(String orderid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("reqid", orderid));
		// Unlike most calls here, the expected result class is Integer rather than String.
		doPost("/app/user/getBroadcastCount", Integer.class, list);
	}

	/**
	 * 指定工匠
	 */
	public void dispatchToCustomer(String orderid, String customer_id) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("reqid", orderid));
		// customer_id goes out under the short key cid, alongside reqid.
		list.add(new BasicNameValuePair("cid", customer_id));
		doPost("/app/user/dispatchToCustomer", String.class, list);
	}

	/**
	 * 获取回复列表
	 */
	public void getRspList(String reqisterid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("reqid", reqisterid));
		doPost("/app/user/resplist", String.class, list);
	}

	/**
	 * 选择工匠
	 */
	public void chooseMetars(String craftid, String reqid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Pairs the chosen craftsman's craftid with the request's reqid; the argument order is
		// craft first, request second.
		list.add(new BasicNameValuePair("craftid", craftid));
		list.add(new BasicNameValuePair("reqid", reqid));
		doPost("/app/user/choose", String.class, list);
	}

	/**
	 * 退出
	 */
	public void quitOrder(String orderid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("reqid", orderid));
		// Expects a Boolean result from cancelOrder, like the other yes-or-no calls in this class.
		doPost("/app/user/cancelOrder", Boolean.class, list);
	}

	public void getCraftDetails(String carftid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("craftid", carftid));
		// The argument is sent under the key craftid.
		doPost("/app/user/craftInfo", String.class, list);
	}

	/**
	 * @param orderid
	 *            订单ID
	 * @param order_id
	 *            需求订单ID
	 */
	public void getOrderDetails(String orderid, String order_id) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Both ids are sent, one as orderid and one as order_id; the javadoc tells which is the
		// order id and which is the request order id.
		list.add(new BasicNameValuePair("orderid", orderid));
		list.add(new BasicNameValuePair("order_id", order_id));
		doPost("/app/user/getUserOrderInfo", String.class, list);
	}

	/**
	 * @param pay_method
	 *            0表示余额支付，1表示支付宝，2表示微信，-1表示免单
	 */
	public void changeOrderState(String orderid, String pay_method) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("orderid", orderid));
		list.add(new BasicNameValuePair("pay_method", pay_method));
		// pay_method is passed through unchanged as its string code, for example "0" or "-1", and
		// the reply is expected as an Integer.
		doPost("/app/user/pay", Integer.class, list);
	}

	/**
	 * 获取评论内容
	 */
	public void getTags(String s_id) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Sends the category id under the key s_id and expects a Boolean reply.
		list.add(new BasicNameValuePair("s_id", s_id));
		doPost("/app/user/getTags", Boolean.class, list);
	}

	public void setCommentCraft(String orderid, String star, String content,
			String tag) {
		// star, content and tag are sent exactly as given; there is no range check on star in this
		// method.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("orderid", orderid));
		list.add(new BasicNameValuePair("star", star));
		list.add(new BasicNameValuePair("content", content));
		list.add(new BasicNameValuePair("tag", tag));
		doPost("/app/user/addComment", Boolean.class, list);
	}

	public void sendCoversation(String userid, String Craftid, String orderid,
			String content, String msg_type) {
		// Text chat message sent as a plain form post. The keys are spelled craftsment_id and
		// coversation, and the multipart variants below use the same spellings for the same
		// endpoint.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("user_id", userid));
		list.add(new BasicNameValuePair("craftsment_id", Craftid));
		list.add(new BasicNameValuePair("order_id", orderid));
		list.add(new BasicNameValuePair("coversation", content));
		list.add(new BasicNameValuePair("msg_type", msg_type));
		doPost("/app/public/addCoversation", String.class, list);
	}

	/**
	 * msg_type 1文字 2语音 3图片 4地址
	 */
	public void sendPicCoversation(String userid, String Craftid,
			String orderid, String msg_type, String pic) {
		try {
			// Multipart because an image file is attached. The coversation text is a fixed caption
			// rather than caller input.
			MultipartEntity mult = new MultipartEntity();
			mult.addPart("user_id",
					new StringBody(userid, Charset.forName("UTF-8")));
			mult.addPart("craftsment_id",
					new StringBody(Craftid, Charset.forName("UTF-8")));
			mult.addPart("order_id",
					new StringBody(orderid, Charset.forName("UTF-8")));
			mult.addPart("coversation",
					new StringBody("给您发了一个图片", Charset.forName("UTF-8")));
			mult.addPart("msg_type",
					new StringBody(msg_type, Charset.forName("UTF-8")));
			// The pic path is sent twice: as text in the pic part and, below, as the file content
			// in the image part.
			mult.addPart("pic",
					new StringBody(pic, Charset.forName("UTF-8")));
			File file = new File(pic);
			mult.addPart("image", new FileBody(file));
			uploadAudio("/app/public/addCoversation", mult,
					String.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param msg_type
	 *            1文字 2语音 3图片 4地址
	 */
	public void sendAdrCoversation(String userid, String Craftid,
			String orderid, String msg_type, String pic, String lat,
			String lng, String addres) {
		try {
			// Location message carrying a fixed caption plus lat, lng and address. Like the
			// picture message, it also attaches the file at pic as image.
			MultipartEntity mult = new MultipartEntity();
			mult.addPart("user_id",
					new StringBody(userid, Charset.forName("UTF-8")));
			mult.addPart("craftsment_id",
					new StringBody(Craftid, Charset.forName("UTF-8")));
			mult.addPart("order_id",
					new StringBody(orderid, Charset.forName("UTF-8")));
			mult.addPart("coversation",
					new StringBody("给您发了一个地址", Charset.forName("UTF-8")));
			mult.addPart("msg_type",
					new StringBody(msg_type, Charset.forName("UTF-8")));
			mult.addPart("lat",
					new StringBody(lat, Charset.forName("UTF-8")));
			mult.addPart("lng",
					new StringBody(lng, Charset.forName("UTF-8")));
			mult.addPart("address",
					new StringBody(addres, Charset.forName("UTF-8")));

			// pic must be a file path here too; the file at that path goes in the image part.
			File file = new File(pic);
			mult.addPart("image", new FileBody(file));
			uploadAudio("/app/public/addCoversation", mult,
					String.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param msg_type
	 *            1文字 2语音 3图片 4 地址
	 */
	public void sendCoversation(String userid, String Craftid, String orderid,
			String content, String msg_type, String sound, String sound_time) {
		try {
			// Voice variant of sendCoversation, chosen by the two extra parameters. content is
			// still sent as coversation, alongside sound_time and the sound file.
			MultipartEntity mult = new MultipartEntity();
			mult.addPart("user_id", new StringBody(userid, Charset.forName("UTF-8")));
			mult.addPart("craftsment_id", new StringBody(Craftid, Charset.forName("UTF-8")));
			mult.addPart("order_id", new StringBody(orderid, Charset.forName("UTF-8")));
			mult.addPart("coversation", new StringBody(content, Charset.forName("UTF-8")));
			mult.addPart("msg_type", new StringBody(msg_type, Charset.forName("UTF-8")));
			mult.addPart("sound_time",new StringBody(sound_time, Charset.forName("UTF-8")));
			File file = new File(sound);
			mult.addPart("sound", new FileBody(file));
			uploadAudio("/app/public/addCoversation", mult,
					String.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderid
	 *            用户与工匠订单ID
	 */
	public void getCoversation(String orderid) {
		// Sends size 1000 rather than BACK_NUMBER and no start value, so this call does no paging
		// of its own.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("order_id", orderid));
		list.add(new BasicNameValuePair("size", "1000"));
		doPost("/app/public/getCoversation", String.class, list);
	}

	/**
	 * 预约 type：预约类型0，为及时需求，1表示预约
	 */
	public void sendAppointment(String type, String tel, String lon,
			String lat, String address, String province, String city,
			String bookTime) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The booking type goes under the key tp, not type. num is fixed at DefNum ("1") because
		// the caller cannot choose it.
		list.add(new BasicNameValuePair("tp", type));
		list.add(new BasicNameValuePair("tel", tel));
		list.add(new BasicNameValuePair("lng", lon));
		list.add(new BasicNameValuePair("lat", lat));
		list.add(new BasicNameValuePair("address", address));
		list.add(new BasicNameValuePair("province", province));
		list.add(new BasicNameValuePair("city", city));
		list.add(new BasicNameValuePair("num", DefNum));
		list.add(new BasicNameValuePair("client", CLIENT));
		list.add(new BasicNameValuePair("booktime", bookTime));
		doPost("/app/user/bookSVC", String.class, list);
	}

	/**
	 * 广告列表
	 */
	public void getBanner() {
		doPost("/app/user/bannerlist", String.class, null);
	}

	public void getBroadcastsCraftsmen(String reqid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("reqid", reqid));
		doPost("/app/user/getCustomers", String.class, list);
	}

	/**
	 * 获取技能
	 */
	public void getSkill(String s_id) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("s_id", s_id));
		doPost("/app/user/getSpecialtyOptions", String.class, list);
	}

	/**
	 * 类目列表
	 */
	public void getCategory() {
		doPost("/app/user/speciallist", String.class, null);
	}

	/**
	 * 设置是否可用直接打电话
	 */
	public void setCanTel(String can_tel) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// can_tel is passed as the caller's string, and the reply is expected as Boolean.
		list.add(new BasicNameValuePair("can_tel", can_tel));
		doPost("/app/user/changeCanTel", Boolean.class, list);
	}

	public void recoveryOrder(String order_id) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("order_id", order_id));
		// Logs the order id under the tag AppDebug before the post.
		Log.i("AppDebug", "recoveryOrder" + order_id);
		doPost("/app/user/recoveryOrder", Boolean.class, list);
	}
	public void startWechat(String order_id,String wechat_out_trade_id,String craft_id,String item_amount,String products,String couponid){
		// startWechat and startAlipay build the same six pairs. They differ only in the trade-id
		// key (wechat_out_trade_id or ali_out_trade_id) and the endpoint, and both expect a Double
		// reply.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("order_id", order_id));
		list.add(new BasicNameValuePair("wechat_out_trade_id", wechat_out_trade_id));
		list.add(new BasicNameValuePair("craft_id", craft_id));
		list.add(new BasicNameValuePair("item_amount", item_amount));
		list.add(new BasicNameValuePair("couponid", couponid));
		list.add(new BasicNameValuePair("products", products));
		doPost("/app/user/wechat2Pay", Double.class, list);
	}
	public void startAlipay(String order_id,String ali_out_trade_id,String craft_id,String item_amount,String products,String couponid){
		// Mirror of startWechat; a field added to one of the two payment calls has to be added to
		// the other to keep them alike.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("order_id", order_id));
		list.add(new BasicNameValuePair("ali_out_trade_id", ali_out_trade_id));
		list.add(new BasicNameValuePair("craft_id", craft_id));
		list.add(new BasicNameValuePair("item_amount", item_amount));
		list.add(new BasicNameValuePair("couponid", couponid));
		list.add(new BasicNameValuePair("products", products));
		doPost("/app/user/aliPay2", Double.class, list);
	}

}
