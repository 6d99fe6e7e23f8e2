/*
 * Turns the libraries' AARs and the app's resources into compiled classes, a resource package and
 * R sources, working only through files. main unpacks every AAR first, because aapt reads the res
 * folders that unpack writes. It then runs aapt once over the app's res and the res of every main
 * library. Next it reads the R.txt that aapt produced and regenerates each library's R class from
 * it, since writeR needs those merged ids. It writes the Robolectric config last. unpack passes
 * each XML resource through fix and each embedded jar to unzipClasses, and existing output files
 * are overwritten.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build: unpacks the libraries' AARs (classes into the class folders,
 * res/ into target/aars/res), runs Debian's aapt over the app's and the libraries' resources into R
 * and resources.ap_, writes each library's own R from its R.txt, and tells Robolectric where the
 * manifest and the resources are. Usage: java tools/AndroidBuild.java BASEDIR TARGETDIR
 */
public class AndroidBuild {
    /**
     * aapt resolves android: references against this fixed path, so the build fails unless that
     * APK is installed there.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * find() takes the first package="..." in the manifest text.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = Path.of(args[1]);
        Path aars = target.resolve("aars"), resRoot = aars.resolve("res");
        Path gen = target.resolve("generated-sources/aapt"), out = target.resolve("android");
        Files.createDirectories(gen);
        Files.createDirectories(out);
        Map<String, Path> libraryRTxt = new HashMap<>();
        // aapt gives the first matching -S folder precedence, so the app's own res, listed first,
        // wins over every library's. --output-text-symbols writes the R.txt that is read after
        // aapt exits.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", out.toString(),
                "--extra-packages", "com.video.editor.effect.cut.mainvideo",
                "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            command.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // list returns the files sorted, so precedence among the libraries follows their AAR file
        // names.
        for (Path aar : list(aars.resolve("main"))) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path lib = resRoot.resolve(name);
            String manifest = unpack(aar, target.resolve("classes"), lib);
            // A missing manifest becomes "", so find() fails and that library gets no R class.
            Matcher m = PACKAGE.matcher(manifest == null ? "" : manifest);
            if (Files.isDirectory(lib.resolve("res"))) {
                command.addAll(List.of("-S", lib.resolve("res").toString()));
            }
            // The map is keyed by package, so when two AARs declare one package, the later file
            // name's R.txt is kept.
            if (m.find() && Files.exists(lib.resolve("R.txt"))) {
                libraryRTxt.put(m.group(1), lib.resolve("R.txt"));
            }
        }
        // A null resDir means test AARs contribute only classes; their resources never reach aapt.
        for (Path aar : list(aars.resolve("test"))) {
            unpack(aar, target.resolve("test-classes"), null);
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // Each line looks like "int string app_name 0x7f0b0001", which gives the key "string
        // app_name". The split stops at four parts so that styleable arrays keep their spaced "{
        // ... }" value.
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(out.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            merged.put(p[1] + " " + p[2], line);
        }
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) {
            // The package also given as android_custom_package is skipped, so this step never
            // writes an R.java for it.
            if (e.getKey().equals("com.fast.square.video.editor")) {
                continue;
            }
            writeR(e.getKey(), Files.readAllLines(e.getValue()), merged, gen);
        }
        // Robolectric reads this classpath resource to find the manifest, the resource APK and the
        // R package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + out.resolve("resources.ap_")
                + "\nandroid_custom_package=com.fast.square.video.editor\n");
    }

    /**
     * A missing folder gives an empty list instead of failing.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unzips the AAR's classes into classes, its res/ and R.txt into resDir; returns its manifest. */
    static String unpack(Path aar, Path classes, Path resDir) throws IOException {
        String manifest = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Every jar is unpacked into the same folder, and a class that appears twice keeps
                // the last copy (REPLACE_EXISTING).
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unzipClasses(zip.readAllBytes(), classes);
                } else if (n.equals("AndroidManifest.xml")) {
                    manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                } else if (resDir != null && (n.startsWith("res/") || n.equals("R.txt"))) {
                    Path f = resDir.resolve(n);
                    Files.createDirectories(f.getParent());
                    byte[] data = zip.readAllBytes();
                    // Only XML is rewritten; every other resource is copied byte for byte.
                    if (n.endsWith(".xml")) {
                        data = fix(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(f, data);
                }
            }
        }
        return manifest;
    }

    static void unzipClasses(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // META-INF entries are skipped so that the jars' manifests and signatures stay out
                // of the class folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path f = classes.resolve(e.getName());
                Files.createDirectories(f.getParent());
                // The InputStream cast selects the copy overload that reads only up to the end of
                // the current entry.
                Files.copy((InputStream) zip, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the three things in the libraries' resources that aapt 1 rejects. */
    static String fix(String name, String xml) {
        xml = xml.replaceAll("<id name=", "<item type=\"id\" name=");
        xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        if (name.startsWith("res/layout")) {
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void writeR(String pkg, List<String> symbols, Map<String, String> merged, Path gen) throws IOException {
        Map<String, StringBuilder> types = new java.util.TreeMap<>();
        for (String line : symbols) {
            String[] p = line.split(" ", 4);
            // The value comes from the app's merged R.txt rather than the library's, so the
            // library's ids match resources.ap_. For example, a library line "int string lib
            // 0x7f0a0001" becomes "lib = 0x7f0b0005" if aapt assigned that id.
            String value = merged.get(p[1] + " " + p[2]);
            if (p.length < 4 || value == null) {
                continue;
            }
            String[] v = value.split(" ", 4);
            types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    public static final ")
                    .append(v[0]).append(' ').append(v[2]).append(" = ")
                    .append(v[0].equals("int[]") ? "new int[]" + v[3] : v[3]).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // The TreeMap orders the nested classes by type name; symbols within each type keep the
        // library's R.txt order.
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n")
                    .append(t.getValue()).append("  }\n");
        }
        // This overwrites any R.java that aapt's -J output already placed for that package.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.append("}\n"));
    }
}
