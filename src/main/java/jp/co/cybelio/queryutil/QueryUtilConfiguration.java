package jp.co.cybelio.queryutil;

import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * QueryUtilの共通設定（シングルトン）です。文字列リソース、イメージ、ユーザ設定を保持します。
 */
public class QueryUtilConfiguration {

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /** Base name of the resource bundle holding every UI string (Japanese). */
    static final String BUNDLE_NAME = "jp.co.cybelio.queryutil.resources.message";

    /** User properties file, kept in the user folder. */
    static final String USER_PROPERTIES_FILE = "queryutil.properties";

    private static final String KEY_CURRENT_DIRECTORY = "currentDirectory";

    /**
     * Built eagerly when the class is initialised, so every static initialiser that calls
     * getInstance() sees a fully loaded object. The constructor must not touch any class whose
     * static initialiser calls getInstance().
     */
    private static final QueryUtilConfiguration instance = new QueryUtilConfiguration();

    private final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

    private final ImageFileLoader imageFileLoader = new ImageFileLoader();

    /** Per-user folder under user.home: user properties and the template file. */
    private final File userFolder = new File(System.getProperty("user.home"), ".queryutil");

    private File currentDirectory = new File(System.getProperty("user.dir"));

    private MainPanel mainPanel;

    private boolean standalone;

    /** Loads the user properties. Package-private so tests can load a fresh instance. */
    QueryUtilConfiguration() {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(userFolder, USER_PROPERTIES_FILE))) {
            props.load(in);
        } catch (IOException e) {
            // 初回起動時はファイルがない
        }
        String dir = props.getProperty(KEY_CURRENT_DIRECTORY);
        if (dir != null && dir.length() > 0) {
            currentDirectory = new File(dir);
        }
    }

    public static QueryUtilConfiguration getInstance() {
        return instance;
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    /** The locale of the strings: the bundle holds Japanese texts. */
    public Locale getLocale() {
        return Locale.JAPANESE;
    }

    /** @param index ImageFileLoader index; null when out of range */
    public Image getImage(int index) {
        return imageFileLoader.getImage(index);
    }

    /** @param index ImageFileLoader index; null when out of range */
    public ImageIcon getImageIcon(int index) {
        return imageFileLoader.getImageIcon(index);
    }

    /** The look and feel's title font; callers use only its name and size. */
    public Font getTitleBarFont() {
        Font font = UIManager.getFont("InternalFrame.titleFont");
        return font != null ? font : UIManager.getFont("Label.font");
    }

    public MainPanel getMainPanel() {
        return mainPanel;
    }

    public void setMainPanel(MainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    /** The folder the file choosers open in; the working directory until one is set. */
    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /** null (e.g. a root's getParentFile()) keeps the current value. */
    public void setCurrentDirectory(File dir) {
        if (dir != null) {
            currentDirectory = dir;
        }
    }

    /** The folder holding sql_default_driver.xml; the file is written there when missing. */
    public File getConnectInfoTemplateDirectory() {
        if (!DefaultTemplate.existsTemplateFile(userFolder)) {
            userFolder.mkdirs();
            DefaultTemplate.create(userFolder);
        }
        return userFolder;
    }

    /** Saves the current directory for the next start. Failures are only printed. */
    public void saveUserProperties() {
        Properties props = new Properties();
        props.setProperty(KEY_CURRENT_DIRECTORY, currentDirectory.getAbsolutePath());
        userFolder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(userFolder, USER_PROPERTIES_FILE))) {
            props.store(out, "QueryUtil");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
