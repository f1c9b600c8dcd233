/*
 * Rewrites the res folders of libraries into copies that an older resource linker accepts at
 * framework level 29. main makes two passes over all res directories. The first pass loads every
 * macro definition into the shared macros map, so the second pass can resolve a macro whichever
 * library defines it. The second pass drops folders with a version above 29 and copies non-XML
 * files unchanged. It sends values XML through filterValues and other XML through filterXml, and
 * both also fill the static ids and stubAttrs sets. Those sets are written last, as one extra
 * values file.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step: copies the res/ folders of the unpacked AARs into a form that Debian's aapt (v1) links
 * against the API-29 framework: drops -vNN folders above 29, inlines aapt2 macros, rewrites aapt2-only
 * value syntax, drops framework attributes that API 29 lacks and declares every @+id once.
 * Usage: java ResFilter.java <framework attrs file> <out dir> <aar res dir>...
 */
public class ResFilter {
	/**
	 * Compared with each attribute's namespace URI to decide which attributes are framework ones.
	 */
	static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/**
	 * Bare framework attribute names, without the android: prefix, one per line of the first
	 * argument.
	 */
	static Set<String> frameworkAttrs = new HashSet<>();
	static Map<String, String> macros = new HashMap<>();
	/**
	 * A TreeSet, so each @+id name is declared once and in sorted order, however many layouts use
	 * it.
	 */
	static Set<String> ids = new TreeSet<>();
	/**
	 * Holds renamed android_ attributes, which need their own declaration because no framework
	 * attribute backs them.
	 */
	static Set<String> stubAttrs = new TreeSet<>();
	static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
	/**
	 * Finds a version qualifier anywhere in a folder name, e.g. 31 in values-night-v31, whether or
	 * not more qualifiers follow it.
	 */
	static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");

	public static void main(String[] args) throws Exception {
		frameworkAttrs.addAll(Files.readAllLines(new File(args[0]).toPath()));
		File out = new File(args[1]);
		List<File> resDirs = new ArrayList<>();
		for (int i = 2; i < args.length; i++) resDirs.add(new File(args[i]));
		// first pass: collect the macros of every library
		for (File res : resDirs) {
			for (File dir : listDirs(res)) {
				if (!dir.getName().startsWith("values")) continue;
				for (File f : listFiles(dir)) {
					Document doc = parse(f);
					NodeList list = doc.getDocumentElement().getElementsByTagName("macro");
					for (int i = 0; i < list.getLength(); i++) {
						Element m = (Element) list.item(i);
						// When two libraries define the same macro name, the one read later wins.
						macros.put(m.getAttribute("name"), m.getTextContent().trim());
					}
				}
			}
		}
		for (File res : resDirs) {
			// Named after the parent of res, i.e. the AAR directory, so each library keeps a
			// separate output tree.
			File target = new File(out, res.getParentFile().getName());
			for (File dir : listDirs(res)) {
				Matcher vm = VERSION.matcher(dir.getName());
				// For example, drawable-v31 is dropped, while drawable-v29 and drawable are kept.
				if (vm.find() && Integer.parseInt(vm.group(1)) > 29) continue;
				File targetDir = new File(target, dir.getName());
				targetDir.mkdirs();
				for (File f : listFiles(dir)) {
					File dest = new File(targetDir, f.getName());
					if (!f.getName().endsWith(".xml")) {
						Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
						continue;
					}
					Document doc = parse(f);
					if (dir.getName().startsWith("values")) filterValues(doc);
					else filterXml(doc.getDocumentElement());
					write(doc, dest);
				}
			}
		}
		// ids and stubAttrs are complete only after every file has been processed, which is why
		// the stub is built last.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
		// The broad format accepts any value that a style or layout may assign to a renamed
		// attribute.
		for (String a : stubAttrs) sb.append("  <attr name=\"").append(a).append("\" format=\"reference|color|boolean|dimension|float|integer|string|fraction|enum|flags\"/>\n");
		sb.append("</resources>\n");
		File stub = new File(out, "zz-stub/values");
		stub.mkdirs();
		Files.writeString(new File(stub, "stub_values.xml").toPath(), sb.toString());
	}

	/**
	 * Edits the direct children of <resources> in place. children() takes a snapshot first, so
	 * removing or replacing nodes inside the loop skips no sibling.
	 */
	static void filterValues(Document doc) {
		Element root = doc.getDocumentElement();
		for (Element e : children(root)) {
			String tag = e.getTagName();
			if (tag.equals("macro")) {
				root.removeChild(e);
			} else if (tag.equals("id")) {
				Element item = doc.createElement("item");
				item.setAttribute("type", "id");
				item.setAttribute("name", e.getAttribute("name"));
				root.replaceChild(item, e);
			} else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
				Element item = doc.createElement("item");
				item.setAttribute("name", e.getAttribute("name"));
				item.setAttribute("type", "dimen");
				item.setAttribute("format", "fraction");
				item.setTextContent(e.getTextContent().trim());
				root.replaceChild(item, e);
			} else if (tag.equals("style")) {
				for (Element item : children(e)) {
					String name = item.getAttribute("name");
					// A style item that sets a framework attribute not in the list is removed.
					// Every other item has its macro resolved.
					if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) e.removeChild(item);
					else inlineMacro(item);
				}
			} else if (tag.equals("declare-styleable")) {
				Set<String> seen = new HashSet<>();
				for (Element attr : children(e)) {
					String name = attr.getAttribute("name");
					// A name repeated within one styleable is removed, and the first occurrence is
					// kept.
					if (!seen.add(name)) {
						e.removeChild(attr);
						continue;
					}
					if (name.startsWith("android:")) {
						// The format attribute is dropped, so the entry refers to the framework
						// attribute instead of declaring a format.
						attr.removeAttribute("format");
						String bare = name.substring(8);
						if (!frameworkAttrs.contains(bare)) {
							// An unknown framework attribute such as android:foo becomes
							// android_foo, and the stub file declares it.
							attr.setAttribute("name", "android_" + bare);
							stubAttrs.add("android_" + bare);
						}
					}
				}
			} else {
				// Any other element, and each of its direct children such as array items, gets its
				// macro reference resolved.
				inlineMacro(e);
				for (Element item : children(e)) inlineMacro(item);
			}
		}
	}

	static void inlineMacro(Element e) {
		String text = e.getTextContent().trim();
		// The element is only touched when it has at most one child node. setTextContent would
		// otherwise replace nested markup.
		if (text.startsWith("@macro/") && e.getChildNodes().getLength() <= 1) {
			e.setTextContent(resolveMacro(text));
		}
	}

	static String resolveMacro(String value) {
		// Follows a chain of macros for at most 10 steps, which also ends a cycle. For example,
		// @macro/a maps to @macro/b, which maps to 12dp. An unknown name stops the loop and
		// returns the last reference unchanged.
		for (int i = 0; i < 10 && value.startsWith("@macro/"); i++) {
			String v = macros.get(value.substring(7));
			if (v == null) break;
			value = v;
		}
		return value;
	}

	/**
	 * Walks the element tree recursively. It removes unknown framework-namespace attributes,
	 * resolves attribute macros and records each @+id name.
	 */
	static void filterXml(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		// Looping backwards keeps the indexes valid while attributes are removed from the live
		// map.
		for (int i = attrs.getLength() - 1; i >= 0; i--) {
			Attr a = (Attr) attrs.item(i);
			if (ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) {
				e.removeAttributeNode(a);
				continue;
			}
			String v = a.getValue();
			if (v.startsWith("@macro/")) a.setValue(resolveMacro(v));
			Matcher m = PLUS_ID.matcher(a.getValue());
			while (m.find()) ids.add(m.group(1));
		}
		for (Element c : children(e)) filterXml(c);
	}

	static List<Element> children(Element e) {
		List<Element> out = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) out.add((Element) n);
		}
		return out;
	}

	static List<File> listDirs(File res) {
		File[] dirs = res.listFiles(File::isDirectory);
		// listFiles gives null for a path that is not a readable directory, and this turns that
		// into an empty list.
		return dirs == null ? List.of() : Arrays.asList(dirs);
	}

	static List<File> listFiles(File dir) {
		File[] files = dir.listFiles(File::isFile);
		return files == null ? List.of() : Arrays.asList(files);
	}

	static Document parse(File f) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is what makes getNamespaceURI and getLocalName return values in
		// filterXml.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(f);
	}

	static void write(Document doc, File dest) throws Exception {
		var t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		t.transform(new DOMSource(doc), new StreamResult(dest));
	}
}
