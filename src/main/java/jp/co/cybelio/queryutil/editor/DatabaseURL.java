/*
 * Keeps a database URL as an ordered list of segments, each either literal text or a named
 * parameter, with parameter values in a map keyed by the bracketed name. One list yields three
 * strings: the display URL with <name> placeholders, the real URL with values substituted, and a
 * stored form numbering parameters {0}, {1}, … in order of appearance. setInitUrl rebuilds the
 * list from a plain URL and then turns chosen substrings into parameters. The position checks and
 * edit methods measure offsets in the display URL by summing segment lengths, and split one
 * segment at those offsets.
 */
package jp.co.cybelio.queryutil.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * データベースURLを表示、編集するためのデータ構造です。
 */
public class DatabaseURL {

	/**
	 * Angle brackets mark parameters in the display URL and braces mark them in the stored form.
	 * isValidParameterName refuses these characters, the square brackets and '=' in names.
	 */
	private static final String PARAM_DISP_START_CHAR = "<";
	private static final String PARAM_DISP_END_CHAR = ">";
	private static final String PARAM_START_INTERNAL_CHAR = "{";
	private static final String PARAM_END_INTERNAL_CHAR = "}";
	private static final String LEFT_BRACKET = "[";
	private static final String RIGHT_BRACKET = "]";
	private static final String EQUAL_CHAR = "=";

	/**
	 * Concatenating the segments' text gives the display URL. A parameter segment's text is
	 * "<name>", which is also its key in parameterMap.
	 */
	private LinkedList url;
	private HashMap parameterMap;

	/**
	 * 空のデータベースURLを生成します。
	 *
	 */
	public DatabaseURL() {

		super();

		url = new LinkedList();
		parameterMap = new HashMap();
	}

	/**
	 * 指定されたデータベースURLで初期化したデータベースURLを生成します。
	 * <br>
	 * URLパラメータを含むデータベースURLで呼び出すと<code>IllegalArgumentException</code>となります。
	 *
	 */
	public DatabaseURL(String nonParamedUrl) {

		this();
		setInitUrl(nonParamedUrl);
	}


	/**
	 * 初期表示データベースURLを設定します。
	 * <br>
	 * URLパラメータを含むデータベースURLで呼び出すと<code>IllegalArgumentException</code>となります。
	 *
	 * @param nonParamedUrl URLパラメータを含まない初期データベースURL
	 */
	public void setInitUrl(String nonParamedUrl) {

		String[][] params = new String[0][2];
		setInitUrl(nonParamedUrl, params);
	}


	/**
	 * 初期表示データベースURLを設定します。
	 * <br>
	 * URLパラメータを含むデータベースURLで呼び出すと<code>IllegalArgumentException</code>となります。
	 *
	 * @param nonParamedUrl URLパラメータを含まないURL
	 * @param params URLパラメータ
	 */
	public void setInitUrl(String nonParamedUrl, String[][] params) {

		// The check comes before clearing, so a rejected URL leaves the current segments and
		// parameters untouched.
		if (!checkNonParamedUrl(nonParamedUrl)) {
			throw new IllegalArgumentException("includes URL Parameter.");
		}

		parameterMap.clear();
		url.clear();

		UrlPart up = new UrlPart(nonParamedUrl);
		url.addFirst(up);

		int pos = 0;
		for (int i = 0; i < params.length; i++) {

			String strUrl = this.getUrl();
			String value = params[i][1];
			// Each row is {name, value}, and the first occurrence of value in the current display
			// URL becomes the parameter. A row whose value is not found (pos -1), or is first found
			// inside an earlier parameter, is skipped without error.
			pos = strUrl.indexOf(value, 0);
			if (pos < 0) {
				continue;
			}

			replaceParameter(pos, pos + value.length(), params[i][0], value);
			strUrl = strUrl.substring(pos + value.length());
		}
	}


	/**
	 * パラメータ名を含む表示用データベースURLを取得します。
	 *
	 * @return URL
	 */
	public String getUrl() {

		StringBuffer sb = new StringBuffer();
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			sb.append(up.text);
		}

		return sb.toString();
	}


	/**
	 * パラメータを展開したデータベースURLを取得します。
	 *
	 * @return URL
	 */
	public String getRealUrl() {

		StringBuffer sb = new StringBuffer();
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			if (up.isParameter) {
				sb.append(parameterMap.get(up.text));
			} else {
				sb.append(up.text);
			}

		}

		return sb.toString();
	}


	/**
	 * URLパラメータ形式のデータベースURLを取得します。
	 *
	 * @return URL
	 */
	public String getVrqUrl() {

		StringBuffer sb = new StringBuffer();

		int index = 0;
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			if (up.isParameter) {
				sb.append(PARAM_START_INTERNAL_CHAR);
				sb.append(index++);
				sb.append(PARAM_END_INTERNAL_CHAR);
			} else {
				sb.append(up.text);
			}

		}

		return sb.toString();
	}


	/**
	 * URLパラメータの一覧を取得します。<br>
	 * パラメータ名とパラメータ値の配列を取得します。<br>
	 * パラメータがない場合サイズ0の配列を返します。
	 *
	 * @return パラメータ名とパラメータ値の配列
	 */
	public String[][] getParameters() {

		// The array has one row per map entry and is filled in segment order. Each name is the key
		// with its first and last characters, the angle brackets, removed.
		String[][] ret = new String[parameterMap.size()][2];

		int index = 0;
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			if (up.isParameter) {

				String key = up.text;
				String name = key.substring(1, key.length() - 1);
				String val = "";
				Object obj = parameterMap.get(key);
				if (obj != null) {
					val = obj.toString();
				}
				String[] param = { name, val };
				ret[index++] = param;
			}

		}

		return ret;
	}
	
	
	/**
	 * 指定された文字列が有効なURLパラメータ名であるか判定します。
	 *
	 * @param name 文字列
	 * @return 有効な場合true
	 */
	public boolean isValidParameterName(String name) {

		if (name == null || name.length() == 0) {
			return false;
		}
		if (name.indexOf(PARAM_DISP_START_CHAR) >= 0) {
			return false;
		}
		if (name.indexOf(PARAM_DISP_END_CHAR) >= 0) {
			return false;
		}
		if (name.indexOf(PARAM_START_INTERNAL_CHAR) >= 0) {
			return false;
		}
		if (name.indexOf(PARAM_END_INTERNAL_CHAR) >= 0) {
			return false;
		}
		if (name.indexOf(LEFT_BRACKET) >= 0) {
			return false;
		}
		if (name.indexOf(RIGHT_BRACKET) >= 0) {
			return false;
		}
		if (name.indexOf(EQUAL_CHAR) >= 0) {
			return false;
		}
		
		// A name that already has a map entry is rejected as well.
		String key = new StringBuffer().append(PARAM_DISP_START_CHAR).append(name).append(PARAM_DISP_END_CHAR).toString();
		if (parameterMap.containsKey(key)) {
			return false;
		}

		return true;
	}


	/**
	 * 指定した位置で、URLパラメータを指定している場合そのパラメータ名を取得します
	 * 
	 * @param pos 位置
	 * @return URLパラメータの名前
	 */
	public String getParameterName(int pos) {

		// end is the running length; the walk stops at the first segment ending at or after pos.
		// Only offsets strictly inside a parameter return its name: in "ab<P>cd", 3 and 4 give
		// "P", 2 falls on literal "ab" and 5 (the parameter's end) gives null.
		int end = 0;
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			end += up.text.length();
			if (pos > end) {
				continue;
			}
			if (up.isParameter) {
				if (pos == end) {
					return null;
				}
				return up.text.substring(1, up.text.length() - 1);
			}
			return null;
		}

		return null;
	}


	/**
	 * 指定した名前のパラメータの存在有無を取得します
	 * 
	 * @param name パラメータの名前
	 * @return 存在するとき<code>true</code>
	 */
	public boolean hasParameter(String name) {

		String target = new StringBuffer().append(PARAM_DISP_START_CHAR).append(name).append(PARAM_DISP_END_CHAR)
				.toString();
		boolean exists = false;

		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			if (up.isParameter && target.equals(up.text)) {
				exists = true;
				break;
			}
		}

		if (!exists) {
			return false;
		}

		Object obj = parameterMap.get(target);
		if (obj == null) {
			return false;
		}

		return true;
	}


	/**
	 * 指定した位置が、パラメータ部に入っているか取得します
	 * 
	 * @param pos 位置
	 * @return 入っているとき<code>true</code>
	 */
	public boolean isParameter(int pos) {

		// This uses the same walk as getParameterName, so the offsets just before '<' and just
		// after '>' count as outside the parameter.
		int end = 0;
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			end += up.text.length();
			if (pos > end) {
				continue;
			}

			if (up.isParameter) {
				if (pos == end) {
					return false;
				}
				return true;
			}
			return false;
		}

		return false;

	}


	/**
	 * 指定した範囲の文字を置き換えてURLを編集することが可能か判定します。
	 * <code>start</code>と<code>end</code>がパラメータの外であれば<code>true</code>を
	 * それ以外は<code>false</code>を返します。
	 * 
	 * @param start 開始位置
	 * @param end	終了位置
	 * @return 編集することが可能なとき、<code>true</code>
	 */
	public boolean isReplacable(int start, int end) {

		// pos1 and pos2 are the current segment's start and end. The range must lie in the first
		// segment ending at or after end. In "ab<P>cd", (0,2) and (5,7) pass, (1,4) crosses into
		// "<P>", and (5,5) lands on the parameter's end. A range past the URL's length gives
		// false.
		int pos1 = 0;
		int pos2 = 0;

		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			pos2 += up.text.length();

			if (end > pos2) {
				pos1 = pos2;
				continue;
			}

			if (start < pos1) {
				return false;
			}

			if (up.isParameter) {
				return false;
			}
			return true;
		}

		return false;

	}


	/**
	 * 指定した位置に、文字を挿入することが可能か判定します。
	 * <code>pos</code>がパラメータ以外の箇所であれば<code>true</code>をそれ以外は<code>false</code>を返します。
	 * 
	 * @param pos	文字を挿入する位置
	 * @return 文字の挿入が可能なとき、<code>true</code>
	 */
	public boolean isInsertable(int pos) {

		// A boundary offset belongs to the segment ending there, and a parameter's end is allowed
		// while its inside is not. In "ab<P>cd", offsets 0–2 and 5–7 pass and 3–4 fail. Offset 0
		// fails when the first segment is a parameter, and so does any offset on a URL with no
		// segments.
		if (pos < 0) {
			return false;
		}

		int end = 0;
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			end += up.text.length();

			if (pos > end) {
				continue;
			}

			if (up.isParameter) {
				if (pos == end) {
					return true;
				}
				return false;
			}
			return true;
		}

		return false;
	}


	/**
	 * データベースURLの指定した範囲を、指定したパラメータで置き換えます。<br>
	 * <code>start</code>と<code>end</code>が複数の部分にまたがる場合は置き換えは行われず、<code>false</code>がかえります。
	 *
	 * @param start 置き換え開始位置
	 * @param end	置き換え終了位置
	 * @param name	パラメータ名（ユーザ表示用）
	 * @param value	パラメータ値（実際URLに展開される値）
	 * @return パラメータを置き換えた場合、<code>true</code>をかえします。
	 */
	public boolean replaceParameter(int start, int end, String name, String value) {

		// A name that already has a map entry is not refused, and the put below overwrites its
		// value. A null or empty value is stored as "".
		if (name == null || name.length() == 0) {
			return false;
		}

		String prmName = new StringBuffer().append(PARAM_DISP_START_CHAR).append(name).append(PARAM_DISP_END_CHAR)
				.toString();
		String prmVal = "";

		if (value != null && value.length() > 0) {
			prmVal = value;
		}

		// index tracks the current segment's position in the list, so the matched segment can be
		// replaced by its pieces in place.
		int index = -1;
		int pos1 = 0;
		int pos2 = 0;
		UrlPart[] newParts = null;
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			pos2 += up.text.length();
			index++;

			if (end > pos2) {
				pos1 = pos2;
				continue;
			}

			if (start < pos1) {
				return false;
			}

			// A range inside a parameter is refused, as isReplacable does.
			if (up.isParameter) {
				return false;
			}
			
			//新しいセグメント
			UrlPart newParam = new UrlPart(prmName, true);
			newParts = this.replace(start - pos1, end - pos1, up, newParam);
			break;
		}
		
		// Null means no segment ends at or after end: the range runs past the URL, or the URL has
		// no segments.
		if (newParts == null) {
			return false;
		}

		url.remove(index);
		for (int i = 0; i < newParts.length; i++) {
			url.add(index + i, newParts[i]);
		}

		parameterMap.put(prmName, prmVal);
		return true;
	}


	/**
	 * データベースURLに、指定したパラメータを登録します。
	 *
	 * @param pos	パラメータ挿入位置
	 * @param name	パラメータ名（ユーザ表示用）
	 * @return パラメータを新規登録した場合、<code>true</code>をかえします。
	 */
	public boolean addNewParameter(int pos, String name) {

		// The value is empty, so getRealUrl expands the new parameter to nothing until a value is
		// set.
		return addNewParameter(pos, name, "");
	}


	/**
	 * データベースURLに、指定したパラメータを登録します。
	 *
	 * @param pos	パラメータ挿入位置
	 * @param name	パラメータ名（ユーザ表示用）
	 * @param value	パラメータ値（実際URLに展開される値）
	 * @return パラメータを新規登録した場合、<code>true</code>をかえします。
	 */
	public boolean addNewParameter(int pos, String name, String value) {

		if (name == null || name.length() == 0) {
			return false;
		}

		String prmName = new StringBuffer().append(PARAM_DISP_START_CHAR).append(name).append(PARAM_DISP_END_CHAR)
				.toString();
		String prmVal = "";

		if (value != null && value.length() > 0) {
			prmVal = value;
		}

		int index = -1;
		int end = 0;
		int start = 0;
		UrlPart[] newParts = null;
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			end += up.text.length();
			index++;

			// The first segment ending at or after pos receives the parameter, so a boundary
			// offset attaches to the earlier segment. In "ab<P>cd", offset 2 gives the segments
			// ab, <N>, <P>, cd.
			if (pos <= end) {
				newParts = this.insertParameter(up, pos - start, prmName, prmVal);
				break;
			}

			start = end;
		}

		if (newParts == null) {
			return false;
		}

		url.remove(index);
		for (int i = 0; i < newParts.length; i++) {
			url.add(index + i, newParts[i]);
		}

		parameterMap.put(prmName, prmVal);
		return true;
	}


	/**
	 * パラメータを削除します。<br>
	 * 指定したパラメータが存在しない場合<code>false</code>を返します。
	 *
	 * @param name パラメータの名前
	 * @return 削除した場合<code>true</code> 削除できない場合<code>false</code>
	 */
	public boolean removeParameter(String name) {

		if (name == null || name.length() == 0) {
			return false;
		}

		String target = new StringBuffer().append(PARAM_DISP_START_CHAR).append(name).append(PARAM_DISP_END_CHAR)
				.toString();
		for (Iterator it = url.iterator(); it.hasNext();) {

			UrlPart up = (UrlPart) it.next();
			// The parameter segment becomes literal text holding its value, so getRealUrl does not
			// change while the display URL now shows the value. For example, "<DB>" with value
			// "db" becomes the literal "db".
			if (up.isParameter && up.text.equals(target)) {

				Object obj = parameterMap.get(target);
				if (obj == null) {
					return false;
				}

				// The new literal is not merged with its literal neighbours, so a later range that
				// spans both segments is refused by isReplacable and replaceParameter.
				up.text = obj.toString();
				up.isParameter = false;

				parameterMap.remove(target);
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Splits orgPart at segment-relative start and end, with prmPart in the middle. A range
	 * touching the segment's start gives two pieces, a range touching only its end gives two,
	 * otherwise three. Replacing a whole segment leaves an empty literal after the parameter.
	 */
	private UrlPart[] replace(int start, int end, UrlPart orgPart, UrlPart prmPart) {

		UrlPart[] ret = null;
		int endPos = orgPart.text.length();

		if (start == 0) {
			
			ret = new UrlPart[2];
			ret[0] = prmPart;
			ret[1] = new UrlPart();
			ret[1].text = orgPart.text.substring(end);
			ret[1].isParameter = orgPart.isParameter;
			
		} else if (end == endPos) {
			
			ret = new UrlPart[2];
			ret[0] = new UrlPart();
			ret[0].text = orgPart.text.substring(0, start);
			ret[0].isParameter = orgPart.isParameter;
			ret[1] = prmPart;

		} else {
			ret = new UrlPart[3];

			ret[0] = new UrlPart();
			ret[0].text = orgPart.text.substring(0, start);
			ret[0].isParameter = orgPart.isParameter;
			ret[1] = prmPart;
			ret[2] = new UrlPart();
			ret[2].text = orgPart.text.substring(end);
			ret[2].isParameter = orgPart.isParameter;
		}
		return ret;
	}
	

	/**
	 * name is already in "<name>" form. The returned pieces are new objects: two when pos is at
	 * either edge of part, three when it falls inside.
	 */
	private UrlPart[] insertParameter(UrlPart part, int pos, String name, String value) {

		UrlPart[] ret = null;

		if (name == null || name.length() == 0) {
			ret = new UrlPart[1];
			ret[0] = new UrlPart(part.text, part.isParameter);
			return ret;
		}

		String prmName = name;
		int endPos = part.text.length();
		if (pos == 0) {
			
			ret = new UrlPart[2];
			ret[0] = new UrlPart();
			ret[0].text = prmName;
			ret[0].isParameter = true;
			ret[1] = new UrlPart(part.text, part.isParameter);

		} else if (pos == endPos) {
			
			ret = new UrlPart[2];
			ret[0] = new UrlPart(part.text, part.isParameter);
			ret[1] = new UrlPart();
			ret[1].text = prmName;
			ret[1].isParameter = true;

		} else {
			
			String left = part.text.substring(0, pos);
			String right = part.text.substring(pos);

			ret = new UrlPart[3];

			ret[0] = new UrlPart(left, part.isParameter);
			ret[1] = new UrlPart();
			ret[1].text = prmName;
			ret[1].isParameter = true;
			ret[2] = new UrlPart(right, part.isParameter);
		}

		return ret;
	}
	

	private boolean checkNonParamedUrl(String nonParamedUrl) {

		if (nonParamedUrl == null) {
			return false;
		}

		int pos1 = nonParamedUrl.indexOf(PARAM_DISP_START_CHAR);
		int pos2 = nonParamedUrl.indexOf(PARAM_DISP_END_CHAR);
		if (pos1 >= 0 || pos2 >= 0) {
			return false;
		}

		int start = 0;
		while (true) {
			pos2 = nonParamedUrl.indexOf(PARAM_END_INTERNAL_CHAR, start);
			if (pos2 < 0) {
				break;
			}
			String left = nonParamedUrl.substring(start, pos2);
			pos1 = left.lastIndexOf(PARAM_START_INTERNAL_CHAR);
			if (pos1 < 0) {
				break;
			}
	
	        //{}で囲まれた部分が数値の場合はURLパラメータ形式とみなす
	        String vrqParam = left.substring(pos1 + 1);
	        try{     
	            //数値であれば、URLパラメータ
	            Integer.parseInt(vrqParam);
	            return false;
	            
	        }catch(NumberFormatException nfe){//数値以外
	            start = pos2 + 1;    
	        }
		}
		
		return true;
	}

	
	/**
	 * A segment's fields are package-visible and mutable, and removeParameter changes a segment in
	 * place.
	 */
	static class UrlPart {
		String text;
		boolean isParameter;

		public UrlPart() {
			text = "";
			isParameter = false;
		}
		public UrlPart(String text) {
			this.text = text;
			isParameter = false;
		}
		public UrlPart(String text, boolean parameter) {
			this.text = text;
			isParameter = parameter;
		}
	}

}
