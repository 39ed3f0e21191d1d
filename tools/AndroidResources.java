/*
 * Everything is done in one pass whose order matters: the app's own res is scanned first, then
 * each runtime AAR in list order, all sharing one set of attr names, so an attr already defined
 * earlier is stripped from every later folder. Unpacking is remembered per AAR by a marker file,
 * so a rerun skips unzipping and fixing XML but still copies the jars. aapt must finish before its
 * Manifest.java is removed and before the config that points at its package is written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step for the Android app (run by Maven in generate-sources): unpacks the AAR dependencies'
 * classes onto the class paths, merges their res/ folders into what Debian's aapt v1 accepts,
 * runs aapt to make R and the resource package, and writes Robolectric's test_config.properties.
 * Arguments: the runtime AAR list file and the test AAR list file (maven-dependency-plugin
 * build-classpath output).
 */
public class AndroidResources {

    static final Path TARGET = Paths.get("target");
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Both arguments are required; the test list minus the runtime list leaves only test-only
     * AARs, so an AAR on both lists is unpacked into classes alone.
     */
    public static void main(String[] args) throws Exception {
        List<Path> runtime = readList(args[0]);
        List<Path> test = new ArrayList<>(readList(args[1]));
        test.removeAll(runtime);
        Files.createDirectories(Paths.get(".robolectric-tmp"));

        Path aarDir = TARGET.resolve("aar");
        List<String> resDirs = new ArrayList<>();
        // This first package name is always passed to --extra-packages, whatever the AARs declare.
        List<String> packages = new ArrayList<>(List.of("com.ixtatia.ldsso"));
        Set<String> definedAttrs = new HashSet<>();
        // The app's folder is scanned without strip, so its definitions are never rewritten and
        // outrank those of every AAR.
        collectAttrs(Paths.get("src/main/res"), definedAttrs, false);
        // List order sets priority among AARs: an attr defined by an earlier AAR is stripped from
        // each later one.
        for (Path aar : runtime) {
            Path out = aarDir.resolve(aarName(aar));
            unpack(aar, out, TARGET.resolve("classes"));
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                collectAttrs(res, definedAttrs, true);
                resDirs.add(res.toString());
            }
            Path rTxt = out.resolve("R.txt");
            // Only AARs with a non-empty R.txt add their manifest package, and a package already
            // listed is not added twice.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            }
        }
        for (Path aar : test) {
            unpack(aar, aarDir.resolve(aarName(aar)), TARGET.resolve("test-classes"));
        }

        Path rDir = TARGET.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = TARGET.resolve("resources.ap_").toAbsolutePath();
        // -f overwrites old output and -m writes R.java into package folders under the -J
        // directory.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String dir : resDirs) { cmd.add("-S"); cmd.add(dir); }
        cmd.addAll(List.of("-A", "src/main/assets", "-I", FRAMEWORK, "-J", rDir.toString(),
                "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's messages to this process's console; a non-zero exit stops the
        // build with an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app keeps its own Manifest class (the custom permission); aapt's copy would clash.
        Files.deleteIfExists(rDir.resolve("de/welvitor/car2share/Manifest.java"));

        // Placing the file under test-classes puts it on the test class path at the path
        // Robolectric reads; the absolute paths keep it valid from any working directory.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_merged_assets=" + Paths.get("src/main/assets").toAbsolutePath() + "\n"
                + "android_custom_package=de.welvitor.car2share\n");
    }

    static List<Path> readList(String file) throws IOException {
        List<Path> paths = new ArrayList<>();
        // Entries are split on the platform's path separator and blanks are skipped, so an empty
        // list file yields an empty list.
        for (String entry : Files.readString(Paths.get(file)).trim().split(File.pathSeparator)) {
            if (!entry.isBlank()) paths.add(Paths.get(entry.trim()));
        }
        return paths;
    }

    /** Group's last segment plus file name: android.arch.core and android.arch.lifecycle both have runtime-1.1.1.aar. */
    static String aarName(Path aar) {
        // Three parents up from the file is the group's last segment, e.g.
        // .../android/arch/core/runtime/1.1.1/runtime-1.1.1.aar gives core-runtime-1.1.1.
        return aar.getParent().getParent().getParent().getFileName() + "-" + aar.getFileName().toString().replace(".aar", "");
    }

    /** Unzips an AAR once into out/, and its classes.jar and libs/*.jar into classesDir. */
    static void unpack(Path aar, Path out, Path classesDir) throws IOException {
        // The marker is written last, so an interrupted unzip or rewrite is redone on the next
        // run; rewriteIds only ever runs on a fresh unzip.
        if (!Files.exists(out.resolve(".done"))) {
            unzip(aar, out, name -> true);
            rewriteIds(out.resolve("res"));
            Files.writeString(out.resolve(".done"), "");
        }
        Files.createDirectories(classesDir);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
        if (Files.isDirectory(out.resolve("libs"))) {
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(out.resolve("libs"), "*.jar")) {
                libs.forEach(jars::add);
            }
        }
        // The jars are copied again on every run, replacing existing classes; META-INF entries are
        // left out.
        for (Path jar : jars) unzip(jar, classesDir, name -> !name.startsWith("META-INF/"));
    }

    interface NameFilter { boolean accept(String name); }

    static void unzip(Path zip, Path out, NameFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries are skipped because each file's parent folders are created on
                // demand.
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path target = out.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves out, such as one starting with ../, is
                // skipped.
                if (!target.startsWith(out)) continue;
                Files.createDirectories(target.getParent());
                // Copying from the ZipInputStream reads only the current entry, up to its end.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt2's short form &lt;id name="x"/&gt; becomes &lt;item type="id" name="x"/&gt;. */
    static void rewriteIds(Path res) throws IOException {
        for (Path file : valuesFiles(res)) {
            String xml = Files.readString(file);
            // Only the opening is changed, so <id name="x"/> becomes <item type="id" name="x"/>
            // and the closing /> stays.
            String fixed = xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
            if (!fixed.equals(xml)) Files.writeString(file, fixed);
        }
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(res)) return files;
        // The pattern also matches qualified folders such as values-v21 or values-de.
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path dir : dirs) {
                try (DirectoryStream<Path> xmls = Files.newDirectoryStream(dir, "*.xml")) {
                    xmls.forEach(files::add);
                }
            }
        }
        return files;
    }

    /**
     * Records the attrs that res defines with a format or values. With strip, a definition that a
     * higher-priority res folder already has is dropped (inside a declare-styleable it becomes a
     * bare reference), since aapt v1 refuses a second definition.
     */
    static void collectAttrs(Path res, Set<String> defined, boolean strip) throws Exception {
        Set<String> here = new HashSet<>();
        for (Path file : valuesFiles(res)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
            NodeList attrs = doc.getElementsByTagName("attr");
            boolean changed = false;
            // The NodeList is live, so walking backwards keeps the indexes still to visit valid
            // while attrs are replaced or removed.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Element attr = (Element) attrs.item(i);
                String name = attr.getAttribute("name");
                // An attr counts as a definition when it has a format or any child element such as
                // enum or flag; a bare name is only a reference.
                boolean definition = attr.hasAttribute("format") || attr.getElementsByTagName("*").getLength() > 0;
                // Attrs named android: belong to the framework and are never recorded or stripped.
                if (!definition || name.startsWith("android:")) continue;
                // Names found here join the shared set only after the whole folder is done, so a
                // repeat inside one folder is not stripped.
                if (strip && defined.contains(name)) {
                    Node parent = attr.getParentNode();
                    if ("declare-styleable".equals(((Element) parent).getTagName())) {
                        Element bare = doc.createElement("attr");
                        bare.setAttribute("name", name);
                        parent.replaceChild(bare, attr);
                    } else {
                        parent.removeChild(attr);
                    }
                    changed = true;
                } else {
                    here.add(name);
                }
            }
            // The file is serialized again only when something was stripped.
            if (changed) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.transform(new DOMSource(doc), new StreamResult(file.toFile()));
            }
        }
        defined.addAll(here);
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." anywhere in the text is taken without parsing the XML; a
        // manifest without one gives null.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }
}
