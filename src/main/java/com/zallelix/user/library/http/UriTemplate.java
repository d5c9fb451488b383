/*
 * Fills a URL template by position, not by name: the nth placeholder gets the nth value, encoded
 * with Uri.encode.
 */
package com.zallelix.user.library.http;

import android.net.Uri;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL with {name} placeholders, filled in order by expand.
 */
public class UriTemplate {

	private static final Pattern VARIABLE = Pattern.compile("\\{[^}]*\\}");
	private final String template;

	public UriTemplate(String template) {
		this.template = template;
	}

	public URI expand(Object... values) {
		Matcher m = VARIABLE.matcher(template);
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (m.find()) {
			// Example: "/u/{id}/{name}" with (7, "a b") gives /u/7/a%20b. Fewer values than
			// placeholders throws ArrayIndexOutOfBoundsException, and extra values are ignored.
			m.appendReplacement(sb, Matcher.quoteReplacement(Uri.encode(String.valueOf(values[i++]))));
		}
		m.appendTail(sb);
		return URI.create(sb.toString());
	}
}
