/*
 * Checks the configuration against the sources and resources. Every message key the main sources
 * pass to config.getString must exist in the bundle, every image index must load, the current
 * directory must be saved and read back, and the template definition file must be written on first
 * use. user.home points at a temporary folder during each test and is restored afterwards, so
 * saved user files land only there.
 */
package jp.co.cybelio.queryutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueryUtilConfigurationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String home;

    @Before
    public void useTemporaryHome() {
        home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    /**
     * Every key the code passes to config.getString is in the bundle: literal keys (pieces joined
     * by +), and keys held in variables, found as literals that start with a prefix of a literal key.
     */
    @Test
    public void everyKeyUsedByTheCodeIsInTheBundle() throws IOException {
        // Group 1 is one or more string literals, each optionally followed by +, as the only
        // argument; a call taking a variable or a method result does not match.
        Pattern call = Pattern.compile("config\\s*\\.\\s*getString\\s*\\(((?:\\s*\"[^\"]*\"\\s*\\+?)+)\\)");
        Pattern literal = Pattern.compile("\"([^\"]*)\"");
        Pattern keyLike = Pattern.compile("\"([A-Za-z]\\w*(?:\\.\\w+)+)\"");
        Set<String> keys = new TreeSet<String>();
        List<String> candidates = new ArrayList<String>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // Comments are stripped first, so calls in commented-out code are not counted.
                String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8)
                        .replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
                Matcher m = call.matcher(src);
                while (m.find()) {
                    StringBuilder key = new StringBuilder();
                    for (Matcher l = literal.matcher(m.group(1)); l.find();) {
                        // The pieces are joined, so config.getString("common." + "button.ok")
                        // gives the key common.button.ok.
                        key.append(l.group(1));
                    }
                    keys.add(key.toString());
                }
                // Calls are removed before collecting candidates, so only dotted literals outside
                // getString calls, such as keys held in fields or arrays, become candidates.
                for (Matcher k = keyLike.matcher(m.replaceAll("")); k.find();) {
                    candidates.add(k.group(1));
                }
            }
        }
        // Guards against the patterns matching nothing, which would let the missing-key check pass
        // on an empty set.
        assertTrue("too few keys found: " + keys.size(), keys.size() >= 200);
        Set<String> prefixes = new TreeSet<String>();
        for (String key : keys) {
            // The prefix is the part before the first dot, for example message for
            // message.error.getConnection.
            prefixes.add(key.substring(0, key.indexOf('.')));
        }
        for (String c : candidates) {
            // Keeps only candidates under a known prefix, so dotted literals with other first
            // parts, such as package names, are left out.
            if (prefixes.contains(c.substring(0, c.indexOf('.')))) {
                keys.add(c);
            }
        }
        ResourceBundle bundle = ResourceBundle.getBundle(QueryUtilConfiguration.BUNDLE_NAME);
        List<String> missing = new ArrayList<String>();
        for (String key : keys) {
            if (!bundle.containsKey(key)) {
                missing.add(key);
            }
        }
        // Comparing with an empty list makes a failure print every missing key.
        assertEquals(new ArrayList<String>(), missing);
    }

    /** A missing file would shift every later icon, so the last index would be empty. */
    @Test
    public void everyImageIndexLoads() {
        QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
        // Relies on the image indexes running consecutively from LOGO_IMAGE to COMMON_CLOSE.
        for (int i = ImageFileLoader.LOGO_IMAGE; i <= ImageFileLoader.COMMON_CLOSE; i++) {
            assertNotNull("image " + i, config.getImage(i));
        }
    }

    @Test
    public void currentDirectorySurvivesRestart() {
        // A new instance rather than the shared one, so it reads its settings from the temporary
        // home.
        QueryUtilConfiguration config = new QueryUtilConfiguration();
        assertEquals(new File(System.getProperty("user.dir")), config.getCurrentDirectory());
        File dir = tmp.getRoot();
        config.setCurrentDirectory(dir);
        // A null directory is expected to be ignored, keeping the one set before.
        config.setCurrentDirectory(null);
        config.saveUserProperties();
        // A second new instance reads the saved properties back, and the directory returns in
        // absolute form.
        assertEquals(dir.getAbsoluteFile(), new QueryUtilConfiguration().getCurrentDirectory());
    }

    /** The add wizard's template list reads the file the configuration writes on first use. */
    @Test
    public void templateFileIsWrittenOnFirstUse() throws IOException {
        // Asking for the template directory is what writes the template file under the temporary
        // home.
        File dir = new QueryUtilConfiguration().getConnectInfoTemplateDirectory();
        ConnectInfoRegistry templates = new ConnectInfoRegistry(true);
        templates.load(new File(dir, "sql_default_driver.xml"));
        String url = null;
        // Scans every template and keeps the URL of the one named ORACLE_THIN.
        for (Iterator it = templates.iterator(); it.hasNext();) {
            ConnectInfo ci = (ConnectInfo) it.next();
            if (ci.getName().equals("ORACLE_THIN")) {
                url = ci.getUrl();
            }
        }
        assertEquals("jdbc:oracle:thin:@localhost:1521:ORCL", url);
    }
}
