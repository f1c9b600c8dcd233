/*
 * Turns one linked symbol list into R.java sources, one per package. main first indexes each line
 * of the linked list under a "type name" key. It then collects a key set for each library package
 * named in that library's manifest. Next it scans the app's Java sources for R.type.name
 * references, and gives that one set to every app package on the command line. Finally write runs
 * once per package. A key only becomes a field when the linked index has it, so every value comes
 * from the linked list.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

/**
 * Build step: writes the R classes from the R.txt that aapt wrote for the linked resource table.
 * Each library (unpacked AAR with a non-empty R.txt) gets the fields of its own R.txt; each app package
 * gets the fields that the app's Java sources name. Values are the linked ones.
 * Usage: java RGen.java <linked R.txt> <out dir> <aars dir> <java src dir> <app package>...
 */
public class RGen {
	/**
	 * Matches a symbol line such as "int string title 0x1" or "int[] styleable Box { 0x1, 0x2 }".
	 * Group 1 is "[]" for arrays or null, group 2 is the resource type, group 3 is the name, and
	 * group 4 is the value text that write copies.
	 */
	static final Pattern LINE = Pattern.compile("int(\\[\\])? (\\w+) (\\w+) (.*)");

	public static void main(String[] args) throws Exception {
		Map<String, String> linked = new HashMap<>();
		for (String line : Files.readAllLines(new File(args[0]).toPath())) {
			Matcher m = LINE.matcher(line);
			// Keys look like "string title". A later line with the same key replaces the earlier
			// one.
			if (m.matches()) linked.put(m.group(2) + " " + m.group(3), line);
		}
		File out = new File(args[1]);
		Map<String, Set<String>> byPackage = new TreeMap<>();
		// listFiles returns null when the path is not a readable directory, so requireNonNull
		// makes the build fail there instead of writing no library classes.
		for (File aar : Objects.requireNonNull(new File(args[2]).listFiles(File::isDirectory))) {
			File rtxt = new File(aar, "R.txt");
			File manifest = new File(aar, "AndroidManifest.xml");
			// A library is skipped if its symbol file is missing or empty, or if it has no
			// manifest to name its package.
			if (!rtxt.isFile() || rtxt.length() == 0 || !manifest.isFile()) continue;
			Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest.toPath()));
			// The first package attribute in the manifest text names the package. Two AARs with
			// the same package merge into one key set.
			if (!pm.find()) continue;
			Set<String> keys = byPackage.computeIfAbsent(pm.group(1), k -> new TreeSet<>());
			for (String line : Files.readAllLines(rtxt.toPath())) {
				Matcher m = LINE.matcher(line);
				if (m.matches()) keys.add(m.group(2) + " " + m.group(3));
			}
		}
		Set<String> appKeys = new TreeSet<>();
		Pattern ref = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
		try (var files = Files.walk(new File(args[3]).toPath())) {
			for (var p : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = ref.matcher(Files.readString(p));
				while (m.find()) {
					String key = m.group(1) + " " + m.group(2);
					// The regex also matches qualified forms such as android.R.id.content. Such a
					// key is kept only when the linked list has it.
					if (linked.containsKey(key)) appKeys.add(key);
					if (m.group(1).equals("styleable")) {
						// A reference to R.styleable.Box also adds every linked "styleable
						// Box_..." index entry, e.g. "styleable Box_color". Code that reads the
						// array uses these index fields alongside it.
						for (String k : linked.keySet()) if (k.startsWith("styleable " + m.group(2) + "_")) appKeys.add(k);
					}
				}
			}
		}
		// Every app package shares the same set object. If an app package has the same name as a
		// library package, the app set replaces the library's.
		for (int i = 4; i < args.length; i++) byPackage.put(args[i], appKeys);
		for (var e : byPackage.entrySet()) write(out, e.getKey(), e.getValue(), linked);
	}

	/**
	 * Builds one R class for pkg with one nested class per resource type, sorted by type name.
	 * Fields follow key order because each caller passes a TreeSet.
	 */
	static void write(File out, String pkg, Set<String> keys, Map<String, String> linked) throws Exception {
		Map<String, StringBuilder> types = new TreeMap<>();
		for (String key : keys) {
			String line = linked.get(key);
			// A library key that the linked list lacks produces no field.
			if (line == null) continue;
			Matcher m = LINE.matcher(line);
			// Only lines that matched were stored, so this call succeeds. It must still run to
			// fill the groups read below.
			m.matches();
			StringBuilder sb = types.computeIfAbsent(m.group(2), k -> new StringBuilder());
			if (m.group(1) != null) {
				// The braces are stripped and the values are put back inside a Java array
				// initializer, e.g. "{ 0x1, 0x2 }" becomes "= { 0x1, 0x2 };".
				String v = m.group(4).replace("{", "").replace("}", "").trim();
				sb.append("    public static final int[] ").append(m.group(3)).append(" = { ").append(v).append(" };\n");
			} else {
				sb.append("    public static final int ").append(m.group(3)).append(" = ").append(m.group(4)).append(";\n");
			}
		}
		StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
		for (var t : types.entrySet()) {
			src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
		}
		src.append("}\n");
		// The directory follows the package, e.g. package a.b.c is written to out/a/b/c/R.java.
		File dir = new File(out, pkg.replace('.', '/'));
		dir.mkdirs();
		Files.writeString(new File(dir, "R.java").toPath(), src.toString());
	}
}
