import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step, run before aapt: writes res/values/public.xml, which pins every resource that res/ holds
 * to the id the kept R.java gives it, so that aapt 1 builds a resource table matching R.java.
 * Ids that the layouts declare with "@+id/x" are declared as values too, since aapt reads public.xml first.
 * Usage: java tools/PinIds.java path/to/R.java path/to/res
 */
public class PinIds {

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> ids = readR(Files.readString(Path.of(args[0])));
		Path res = Path.of(args[1]);
		Path out = res.resolve("values/public.xml");
		Map<String, TreeSet<String>> held = new TreeMap<>();
		TreeSet<String> layoutIds = new TreeSet<>();
		Pattern valueName = Pattern.compile("<(string|string-array|integer-array|array|color|dimen|item)\\s[^>]*name=\"([^\"]+)\"[^>]*>");
		Pattern itemType = Pattern.compile("type=\"([^\"]+)\"");
		Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");
		try (Stream<Path> dirs = Files.list(res)) {
			for (Path dir : (Iterable<Path>) dirs.sorted()::iterator) {
				String type = dir.getFileName().toString().replaceFirst("-.*", "");
				try (Stream<Path> files = Files.list(dir)) {
					for (Path file : (Iterable<Path>) files.sorted()::iterator) {
						String name = file.getFileName().toString();
						if (file.equals(out)) continue;
						if (type.equals("values")) {
							Matcher m = valueName.matcher(Files.readString(file));
							while (m.find()) {
								String t = m.group(1);
								if (t.equals("string-array") || t.equals("integer-array")) t = "array";
								if (t.equals("item")) {
									Matcher tm = itemType.matcher(m.group(0));
									if (!tm.find()) continue;
									t = tm.group(1);
								}
								held.computeIfAbsent(t, k -> new TreeSet<>()).add(m.group(2));
							}
						} else {
							held.computeIfAbsent(type, k -> new TreeSet<>()).add(name.replaceFirst("(\\.9)?\\.[^.]+$", ""));
							if (type.equals("layout")) {
								Matcher m = plusId.matcher(Files.readString(file));
								while (m.find()) layoutIds.add(m.group(1));
							}
						}
					}
				}
			}
		}
		held.computeIfAbsent("id", k -> new TreeSet<>()).addAll(layoutIds);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<!-- Written by tools/PinIds.java at each build: do not edit. -->\n<resources>\n");
		for (String id : layoutIds) xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
		for (Map.Entry<String, TreeSet<String>> type : held.entrySet()) {
			Map<String, String> known = ids.getOrDefault(type.getKey(), Map.of());
			for (String name : type.getValue()) {
				String id = known.get(name);
				if (id != null) xml.append("    <public type=\"").append(type.getKey()).append("\" name=\"")
						.append(name).append("\" id=\"").append(id).append("\"/>\n");
			}
		}
		xml.append("</resources>\n");
		Files.createDirectories(out.getParent());
		Files.writeString(out, xml, StandardCharsets.UTF_8);
	}

	/** type -> (name -> id) from "public static final class type { ... int name=0x...; }". */
	static Map<String, Map<String, String>> readR(String r) {
		Map<String, Map<String, String>> ids = new TreeMap<>();
		Matcher cls = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(r);
		while (cls.find()) {
			Matcher f = Pattern.compile("int (\\w+)=(0x[0-9a-fA-F]{8});").matcher(cls.group(2));
			Map<String, String> names = new TreeMap<>();
			while (f.find()) names.put(f.group(1), f.group(2));
			ids.put(cls.group(1), names);
		}
		return ids;
	}
}
