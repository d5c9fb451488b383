/*
 * Builds resources.ap_ so that each resource keeps the id written in the project's hand-kept
 * R.java. main copies src/main/res into a fresh build folder and reads the wanted ids. It then
 * runs aapt once just to learn which resources res defines, and writes pinning files into the
 * copied values folder. A second aapt run packages the resources. ids() turns every R.java text
 * into the same sorted "type/name" to int map, so the wanted, defined and produced sets can be
 * compared key by key. readR locates each generated R.java, and aapt() stops the build on any
 * nonzero exit.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: compiles src/main/res and the manifest with aapt into resources.ap_, every resource
 * keeping the id that the given R.java names. A first aapt run lists what res/ defines; those are
 * pinned in a generated values/public.xml (ids also declared in ids.xml); a second run packages,
 * and its ids are checked against R.java.
 * Usage: java build/Resources.java PROJECT_DIR BUILD_DIR FRAMEWORK_RES_APK
 */
public class Resources {

    /**
     * Matches a nested class header such as "public static final class string"; the captured name
     * becomes the resource type for the int lines that follow it.
     */
    private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Captures a constant's name and its hex (0x-prefixed) or decimal value; "int[]" lines never
     * match because a word must follow "int " directly.
     */
    private static final Pattern INT = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        Path build = Paths.get(args[1]);
        String framework = args[2];
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path res = build.resolve("res");
        // Rebuilding res from scratch drops the public.xml of an earlier run, which would
        // otherwise steer the first aapt pass, and lets copyTree's plain Files.copy succeed.
        deleteTree(res);
        copyTree(project.resolve("src/main/res"), res);
        // The wanted ids, keyed like "layout/bannar".
        Map<String, Integer> given = ids(Files.readString(project.resolve("src/main/java/com/zallelix/user/R.java")));

        Path first = build.resolve("aapt-r1");
        deleteTree(first);
        Files.createDirectories(first);
        // No -F here, so this pass writes only an R.java into aapt-r1; its own id choices are
        // ignored, and only its key set is used.
        aapt("aapt", "package", "-f", "-M", manifest.toString(), "-S", res.toString(), "-I", framework,
                "-J", first.toString());
        Map<String, Integer> defined = ids(readR(first));

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> missing = new ArrayList<>();
        for (String key : defined.keySet()) {
            // Unknown keys are gathered rather than thrown at once, so the error lists every
            // missing resource; keys that R.java has but res lacks are not an error here.
            Integer id = given.get(key);
            if (id == null) {
                missing.add(key);
                continue;
            }
            // A key like "string/app_name" splits into type "string" and name "app_name"; names
            // are Java identifiers, so there is never a second "/".
            String[] tn = key.split("/");
            // %08x pads to eight hex digits, e.g. 2131034113 is written as 0x7f040001.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tn[0], tn[1], id));
            // Id-type names also get a declaring item in pinned_ids.xml, next to their public
            // entry.
            if (tn[0].equals("id")) {
                idx.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", tn[1]));
            }
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("res/ defines resources that R.java lacks: " + missing);
        }
        // Both files go into the copied res/values, never into the project's source tree; that
        // folder must exist in src/main/res or the write fails.
        Files.writeString(res.resolve("values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(res.resolve("values/pinned_ids.xml"), idx.append("</resources>\n"));

        Path second = build.resolve("aapt-r");
        deleteTree(second);
        Files.createDirectories(second);
        // This pass both regenerates R.java in aapt-r and writes the package via -F.
        aapt("aapt", "package", "-f", "-M", manifest.toString(), "-S", res.toString(), "-I", framework,
                "-J", second.toString(), "-F", build.resolve("resources.ap_").toString());
        Map<String, Integer> made = ids(readR(second));
        // An id that aapt made but R.java lacks gives given.get == null, so equals fails and the
        // message reports "null".
        for (Map.Entry<String, Integer> e : made.entrySet()) {
            if (!e.getValue().equals(given.get(e.getKey()))) {
                throw new IllegalStateException("aapt gave " + e.getKey() + " id " + e.getValue()
                        + ", R.java says " + given.get(e.getKey()));
            }
        }
    }

    /** "type/name" to id for every int resource of an R.java text (styleable indexes left out). */
    private static Map<String, Integer> ids(String source) {
        // The TreeMap sorts the keys, which fixes the order of the entries in the generated XML.
        Map<String, Integer> out = new TreeMap<>();
        // Stays null until the first class header, so int lines before any nested class are
        // skipped.
        String type = null;
        for (String line : source.split("\n")) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher m = INT.matcher(line);
            if (m.find() && type != null && !type.equals("styleable")) {
                String v = m.group(2);
                // Hex values are parsed as long and then narrowed, so ones with the top bit set
                // still fit: 0x80000000 becomes -2147483648, where Integer.parseInt would throw.
                out.put(type + "/" + m.group(1), v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16)
                        : Integer.parseInt(v));
            }
        }
        return out;
    }

    private static String readR(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // The first R.java in walk order is taken; if aapt wrote none, orElseThrow ends the
            // build with NoSuchElementException.
            Path r = s.filter(p -> p.getFileName().toString().equals("R.java")).findFirst().orElseThrow();
            return Files.readString(r);
        }
    }

    private static void aapt(String... cmd) throws Exception {
        // inheritIO shows aapt's output on this console; waitFor blocks until it exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // Maps each walked path to the same relative place under to. Walk visits a
                // directory before its contents, so parents exist before their files are copied.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    // Copies without a replace option, so an existing target throws; this is why
                    // main empties the folder first.
                    Files.copy(p, t);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting in reverse puts a child path ahead of its parent, so each directory is
            // already empty when its delete runs; failed deletes are ignored.
            s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }
}
