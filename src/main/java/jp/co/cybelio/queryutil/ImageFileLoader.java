/*
 * Loads a fixed, ordered set of icon images from classpath resources and hands them out by index
 * constant. The constructor picks the GIF set only on SunOS with a Java specification version from
 * 1.5 up to but not including 1.6, and picks PNG otherwise; it then loads every image.
 * setImageFileType reloads only when the chosen type actually changes. Lookups outside the loaded
 * range return null. The class used for resource lookup is resolved once and cached in a static
 * field.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.icons.IconsFactory;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * イメージ画像ファイルをロードするクラスです。
 */
public class ImageFileLoader {

  /**
   * Each constant is a position that is valid in both file arrays. For example, COMMON_CLOSE is
   * 20, which is the 21st entry, "images/close.gif", in either array.
   */
  public static final int LOGO_IMAGE = 0;
  
  public static final int MENU_ITEM_NEW = 1;

  public static final int MENU_ITEM_OPEN = 2;
  
  public static final int MENU_ITEM_SAVE = 3;
  
  public static final int MENU_ITEM_SAVEAS = 4;

  public static final int MENU_ITEM_VRQ = 5;
  
  public static final int MENU_ITEM_END = 6;
  
  public static final int MENU_ITEM_LIST = 7;

  public static final int MENU_ITEM_ADD = 8;

  public static final int MENU_ITEM_BATCH = 9;

  public static final int MENU_ITEM_HELP = 10;

  public static final int MENU_ITEM_VERSION = 11;
  
  public static final int INFO_LIST = 12;

  public static final int INFO_ADD = 13;
  
  public static final int INFO_BATCH = 14;
  
  public static final int INFO_ITEM = 15;
  
  public static final int SELECTED_INFO_ITEM = 16;
  
  public static final int WIZARD_IMAGE = 17;
  
  public static final int COMMON_OK = 18;
  
  public static final int COMMON_CANCEL = 19;
  
  public static final int COMMON_CLOSE = 20;
  
  
  /** 画像ファイル（PNG）配列 */
  private static final String[] PNG_IMAGE_FILES = {
    "images/logo.png",
    "images/New.png",
    "images/Open.png",
    "images/Save.png",
    "images/SaveAs.png",
    "images/Vrq.png",
    "images/End.png",
    "images/infoList_S.png",
    "images/infoAdd_S.png",
    "images/infoBatch_S.png",
    "images/Help1.png",
    "images/Help2.png",
    "images/infoList.png",
    "images/infoAdd.png",
    "images/infoBatch.png",
    "images/infoItem.png",
    "images/infoItem2.png",
    "images/wizard.png",
    "images/ok.gif",
    "images/cancel.gif",
    "images/close.gif",
  };

  /** 画像ファイル（GIF）配列 */
  private static final String[] GIF_IMAGE_FILES = {
    "images/logo.gif",
    "images/New.gif",
    "images/Open.gif",
    "images/Save.gif",
    "images/SaveAs.gif",
    "images/Vrq.gif",
    "images/End.gif",
    "images/infoList_S.gif",
    "images/infoAdd_S.gif",
    "images/infoBatch_S.gif",
    "images/Help1.gif",
    "images/Help2.gif",
    "images/infoList.gif",
    "images/infoAdd.gif",
    "images/infoBatch.gif",
    "images/infoItem.gif",
    "images/infoItem2.gif",
    "images/wizard.gif",
    "images/ok.gif",
    "images/cancel.gif",
    "images/close.gif",
  };
  static final int TYPE_PNG = 0;
  static final int TYPE_GIF = 1;
  
  /**
   * PNG is the default until the constructor's platform check decides otherwise.
   */
  private int imageFileType = TYPE_PNG;
  
  /**
   * Parallel to the chosen file array: entry i is the icon for file i.
   */
  private ArrayList imageIcons = new ArrayList();
  
  public ImageFileLoader() {
    // ファイル種別の取得
    String osName = System.getProperty("os.name");
    // A missing os.name property falls back to PNG.
    if (osName == null) {
      imageFileType = TYPE_PNG;
    } else if (!osName.equalsIgnoreCase("SunOS")) {
      imageFileType = TYPE_PNG;
    } else {
      try {
        String strVer = System.getProperties().getProperty(
        "java.specification.version");
        // "1.5" parses to 1.5 and selects GIF, while "1.6" selects PNG. A null or unparsable
        // version throws, and the catch below chooses PNG.
        float ver = Float.valueOf(strVer).floatValue();
        if (1.5 <= ver && ver < 1.6) {
          imageFileType = TYPE_GIF;
        } else {
          imageFileType = TYPE_PNG;
        }
      } catch (Exception e) {
        imageFileType = TYPE_PNG;
      }
    }
    
    // イメージアイコンの読み込み
    loadImages();
  }
  
  /**
   * 表示するイメージファイルを変更します。
   *
   * @param type ファイル種別
   */
  public void setImageFileType(int type) {
    // Any value other than TYPE_GIF is treated as PNG, so setImageFileType(5) selects PNG.
    boolean reload = false;
    if (type == TYPE_GIF) {
      if (imageFileType != TYPE_GIF) {
        reload = true;
      }
      imageFileType = TYPE_GIF;
    } else {
      if (imageFileType != TYPE_PNG) {
        reload = true;
      }
      imageFileType = TYPE_PNG;
    }
    if (!reload) {
      return;
    }
    imageIcons.clear();
    // イメージアイコンの読み込み
    loadImages();    
  }
  
  /**
   * イメージファイルを読み込みます。
   */
  void loadImages() {
    // A fresh list replaces the old one, so a reload never mixes icons from both sets.
    imageIcons = new ArrayList();
    String[] imageFiles;
    if (imageFileType == TYPE_GIF) {
      imageFiles = GIF_IMAGE_FILES;
    } else {
      imageFiles = PNG_IMAGE_FILES;
    }
    for (int i = 0; i < imageFiles.length; i++) {
      // The first call resolves this class by name and stores it in imageFileLoaderClass. Later
      // calls reuse that stored class. Each file path is resolved as a resource relative to that
      // class.
      ImageIcon imageIcon = IconsFactory.getImageIcon(
          imageFileLoaderClass == null 
          ? (imageFileLoaderClass = classForName("jp.co.cybelio.queryutil.ImageFileLoader"))
          : imageFileLoaderClass,
          imageFiles[i]);
      // A file that fails to load keeps its place as null, so every later icon still matches its
      // index constant.
      imageIcons.add(imageIcon);
    }
  }
  
  /**
   * ロードしたイメージアイコン数を返します。
   *
   * @return イメージアイコン数
   */
  public int getImageCount() {
    // Guards against a null list by replacing it with an empty one, so the count is 0 instead of
    // an exception.
    if (imageIcons == null) {
      imageIcons = new ArrayList();
    }
    return imageIcons.size();
  }
  
  /**
   * ロードしているイメージファイルタイプを返します。
   *
   * @return イメージファイルタイプ
   */
  public int getImageFileType() {
    return imageFileType;
  }

  /**
   * 引数で指定されたイメージアイコンを返します。
   *
   * @param imageIndex イメージアイコンのインデックス
   * 
   * @return イメージアイコン
   */
  public ImageIcon getImageIcon(int imageIndex) {
    // A negative index or one past the end returns null instead of throwing. An in-range entry can
    // still be null if its file failed to load.
    if (imageIndex < 0) {
      return null;
    }
    if (imageIcons.size() <= imageIndex) {
      return null;
    }
    return (ImageIcon) imageIcons.get(imageIndex);
  }

  /**
   * 引数で指定されたイメージアイコンのイメージを返します。
   *
   * @param imageIndex イメージアイコンのインデックス
   * 
   * @return イメージ
   */
  public Image getImage(int imageIndex) {
    // Returns null when the index is out of range or the icon itself is null.
    ImageIcon imageIcon = getImageIcon(imageIndex);
    if (imageIcon == null) {
      return null;
    }
    return imageIcon.getImage();
  }
  
  /**
   * Converts the checked ClassNotFoundException into a NoClassDefFoundError that keeps the
   * original as its cause, so callers such as loadImages need no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfe) {
      throw (NoClassDefFoundError)
        new NoClassDefFoundError().initCause(cnfe);
    }
  }
  /** クラスフィールド */
  static Class imageFileLoaderClass;
}
