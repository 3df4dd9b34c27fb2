/*
 * Gathers app-wide constants into one class and nested holder classes: key and tag strings,
 * platform app ids, storage folder paths, network-state and activity-result codes, a colour
 * palette in two forms, and account-detail type codes. Everything is a static field read directly.
 * Only PATH_SDCARD does work, asking Environment for the external storage folder when the class
 * loads. SCANNER_WIDTH and SCANNER_HEIGHT are the only fields that can change.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.os.Environment;

import java.io.File;

public class Constants
{
	/**
	 * Key strings grouped under ShapKay; code matches on the string values, so editing a value
	 * changes the key even though the field name stays the same.
	 */
	public static class ShapKay
    {
        public static final String CATEGORY_ORDER_STATE = "category_order_state";
        public static final String THREE_EXIT="isThreeExit";
    }

    /**
     * Tag strings for the two home fragments; the values differ, so each fragment can be found by
     * its own tag.
     */
    public static class FragmentTag
    {
        public static final String HOME_FRAGMENT_CHART="f_home_chart";
        public static final String HOME_FRAGMENT_LIST="f_home_list";
    }
    /**
     * App id and key/secret pairs for the QQ and WeChat platforms. As static final String literals
     * they are compile-time constants, so Java copies the values into the code that uses them.
     */
    public static class SanFangApp
	{
		/**QQ*/
		public static final String	QQAppId			= "YOUR_QQ_APP_ID";
		public static final String	QQAppKey		= "YOUR_QQ_APP_KEY";
		/**微信*/
		public static final String	WXAppId			= "YOUR_WX_APP_ID";
		public static final String	WXAppSecret	= "YOUR_WX_APP_SECRET";
	}
	/**
	 * all relation to file system
	 */
	public static final String			savePath		= "/Songshu/";

	/** 崩溃日志保存文件节点目录 **/
	public static final String CRASHPATH = "/Songshu/Crash";
	/** 更新路径*/
	public static final String NEWVISION_PATH = "/Songshu/New";
	/**
	 * Cache folder under the /Songshu root. Like its neighbours it is a fragment starting with a
	 * slash, not a full path, until it is joined to a storage root.
	 */
	public static final String CACHEPATH = "/Songshu/Cache";

	/**
	 * LocalBuckup joins this onto PATH_SDCARD, which already ends with File.separator; with
	 * external storage at /storage/emulated/0 the result is /storage/emulated/0//Songshu/Buckup.
	 */
	public static final String BUCKUPPATH = "/Songshu/Buckup";

	public static final String IMAGEPATH = "/Songshu/Image";

	/**
	 * FileLogUtil spells out this same /Songshu/Log folder itself instead of reading this field,
	 * so changing it here does not move that log.
	 */
	public static final String FILELOGPATH = "/Songshu/Log";//日志

	/** sdcard路径 */
	public static final String			PATH_SDCARD		= Environment.getExternalStorageDirectory() + File.separator;

	/**
	 * Network state codes: the no-network value is negative while the two connected kinds are 0
	 * and 1, so all three are distinct.
	 */
	public static final int NETWORK_STATE_NO= -1;

	public static final int NETWORK_STATE_MOBILE= 0;

	public static final int NETWORK_STATE_WIFI= 1;

    /**
     * Codes that identify activity results. Every value in this class is distinct, so one
     * onActivityResult can branch on them. REQ_CODE is 0x58, which is 88, well away from the small
     * values 1 to 16.
     */
    public static  class ActivityResultCode{
		public static final int REQ_CODE					= 0x58;
		public static final int GETPICTURE_FROM_CAMER = 1;
		public static final int GETPICTURE_FROM_ALBUM = 2;
		public static final int GET_LABEL = 3;
		public static final int GET_HEAD_PIC = 4;
		public static final int CHANGE_PICTURE = 5;
		public static final int GET_HEAD_CIOP_PIC = 10;
		public static final int GET_TIME_CATEGORY = 11;
		public static final int GET_TIME_LABEL =12;
		public static final int FENG_CHE_STATE= 13;
		public static final int NEED_TO_REFRCH= 14;
		public static final int DELECT_REFRCH= 15;
		public static final int BIND_ACCOUNT= 16;
	}
	public static final String UPDATE_VERSION = "update";


	/**
	 * A bare file name with no folder part, so a caller must join it with a directory before use.
	 */
	public static final String apkName = "songshu.apk";
	/**头像文件夹*/
	public static final String imageClip = "/imageClip";

	/**
	 * imageClip starts with a slash while headimg, backup and backup_wifi do not, so each needs
	 * its own joining when built into a path.
	 */
	public static final String headimg  = "headimg";

	public static final String backup  = "backup";

	public static final String backup_wifi  = "backup_wifi";

	/**
	 * SCANNER_WIDTH and SCANNER_HEIGHT are not final and read 0 until some code assigns them, so
	 * anything that divides by them must run after that.
	 */
	public static int SCANNER_WIDTH=0;

	public static int SCANNER_HEIGHT=0;


	/**
	 * Palette of 272 colour ints, 34 rows of 8, in ARGB form with 0xff as the top byte, so every
	 * entry is fully opaque. Some colours repeat; for example, index 3 and index 12 hold the same
	 * value. Distinct indexes therefore do not guarantee distinct colours, and an index must stay
	 * between 0 and 271.
	 */
	public static final int colors1[] = {
			0xff51a8dd, 0xffffc408, 0xffA5DEE4, 0xffF4A7B9, 0xffBF6766, 0xffDDD23b, 0xffFEDFE1, 0xffFB966E,
			0xffE8B647, 0xffF75C2F, 0xffCB1B45, 0xffD1C0A5, 0xffF4A7B9, 0xffA5DEE4, 0xffBF6766, 0xffDDD23b,
			0xffFEDFE1, 0xffFB966E, 0xffE8B647, 0xffF75C2F, 0xffFAD689, 0xffA5A051, 0xff0089A7, 0xffDDA52D,
			0xffF7ACBC, 0xffC37E00, 0xff65C294, 0xff444693, 0xff53261F, 0xffFDB933, 0xff00A6AC, 0xff999D9C,
			0xffC63C26, 0xffEF5B9C, 0xffC37E00, 0xff73B9A2, 0xff2B4490, 0xffF15A22, 0xffD3C6A6, 0xff78CDD1,
			0xffA1A3A6, 0xffF3715C, 0xffF05B72, 0xffFFCE7B, 0xff005344, 0xff224B8F, 0xff84331F, 0xffDEC674,
			0xff94D6DA, 0xff8A8C8E, 0xffAA2116, 0xffF15B6C, 0xffFCAF17, 0xff122E29, 0xff003A6C, 0xffF47A55,
			0xffB69968, 0xffAFDFE4, 0xff74787C, 0xffB64533, 0xffF8ABA6, 0xffBA8448, 0xff293047, 0xff102B6A,
			0xffF15A22, 0xffC1A173, 0xff5E7C85, 0xff7C8577, 0xffB54334, 0xffF69C9F, 0xff896A45, 0xff00AE9D,
			0xff426AB3, 0xffF3704B, 0xffDBCE8F, 0xff76BECC, 0xff72777B, 0xff853F04, 0xffF58F98, 0xff76624C,
			0xff508A88, 0xff46485F, 0xffDA765B, 0xffFFD400, 0xff90D7EC, 0xff77787B, 0xff840228, 0xffCA8687,
			0xff6D5826, 0xff70A19F, 0xff4E72B8, 0xffC85D44, 0xffFFD400, 0xff009AD6, 0xff4F5555, 0xff7A1723,
			0xffF391A9, 0xffFFC20E, 0xff50B7C1, 0xff181D4B, 0xffAE5039, 0xffFFE600, 0xff145B7D, 0xff6C4C49,
			0xffA03939, 0xffBD6758, 0xff56452D, 0xff74905D, 0xff1A2933, 0xff6A3427, 0xffF0DC70, 0xff11264F,
			0xff563624, 0xff8A2E3B, 0xffD71345, 0xff96582A, 0xffCDE6C7, 0xff121A2A, 0xff8F4B38, 0xffFCF16E,
			0xff7BBFEA, 0xff3E4145, 0xff8E453F, 0xffD64F44, 0xff705628, 0xff1D953F, 0xff0C212B, 0xff8E3E1F,
			0xffDECB00, 0xff33A3DC, 0xff3C3645, 0xff8F4B4A, 0xffD93A49, 0xff4A3113, 0xff77AC98, 0xff6A6DA9,
			0xffF36C21, 0xffCBC547, 0xff228FBD, 0xff464547, 0xff892F1B, 0xffB3424A, 0xff412F1F, 0xff007D65,
			0xff585EAA, 0xffB4532A, 0xff6E6B41, 0xff2468A2, 0xff130C0E, 0xff6B2C25, 0xffC76968, 0xff845538,
			0xff84BF96, 0xff494E8F, 0xffB7704F, 0xff596032, 0xff2570A1, 0xff281F1D, 0xff733A31, 0xffBB505D,
			0xff8E7437, 0xff45B97C, 0xffAFB4DB, 0xffDE773F, 0xff525F42, 0xff2585A6, 0xff2F271D, 0xff54211D,
			0xff987165, 0xff69541B, 0xff225A1F, 0xff9B95C9, 0xffC99979, 0xff5F5D46, 0xff1B315E, 0xff1D1626,
			0xff78331E, 0xffAC6767, 0xffD5C59F, 0xff367459, 0xff6950A1, 0xffDEAB8A, 0xff817936, 0xff63434F,
			0xffF58220, 0xff5C7A29, 0xff973C3F, 0xffCD9A5B, 0xff007947, 0xff6F60AA, 0xffFEDCBD, 0xff7F7522,
			0xff7D5886, 0xff843900, 0xffBED742, 0xffB22C46, 0xffCD9A5B, 0xff40835E, 0xff867892, 0xffF47920,
			0xff80752C, 0xff401C44, 0xff905D1D, 0xff7FB80E, 0xffA7324A, 0xffB36D41, 0xff2B6447, 0xff918597,
			0xff905A3D, 0xff87843B, 0xff472D56, 0xff8A5D19, 0xffA3CF62, 0xffAA363D, 0xffDF9464, 0xff005831,
			0xff6F6D85, 0xff8F4B2E, 0xff726930, 0xff45224A, 0xff8C531B, 0xff769149, 0xffED1941, 0xffB76F40,
			0xff006C54, 0xff594C6D, 0xff87481F, 0xff454926, 0xff411445, 0xff826858, 0xff6D8346, 0xffF26522,
			0xffAD8B3D, 0xff375830, 0xff694D9F, 0xff5F3C23, 0xff2E3A1F, 0xff4B2F3D, 0xff64492B, 0xff78A355,
			0xffD2553D, 0xffDEA32C, 0xff274D3D, 0xff6F599C, 0xff6B473C, 0xff4D4F36, 0xff402E4C, 0xffAE6642,
			0xffABC88B, 0xffB4534B, 0xffD1923F, 0xff375830, 0xff8552A1, 0xffFAA755, 0xffB7BA6B, 0xffC77EB5,
			0xffF173AC, 0xffEA66A6, 0xffEF4136, 0xffC88400, 0xff27342B, 0xff543044, 0xffFAB27B, 0xffB2D235,
	};

	/**
	 * The same 272 colours in the same order as "#rrggbb" strings without alpha, so colors[i] and
	 * colors1[i] name one colour; index 0 is 0xff51a8dd above and "#51a8dd" here. Edit both arrays
	 * together.
	 */
	public static final String[] colors = {
			"#51a8dd", "#ffc408", "#a5dee4", "#f4a7b9", "#bf6766","#ddd23b","#fedfe1","#fb966e",
			"#e8b647", "#f75c2f", "#cb1b45", "#d1c0a5", "#f4a7b9", "#a5dee4", "#bf6766","#ddd23b",
			"#fedfe1", "#fb966e", "#e8b647", "#f75c2f", "#fad689", "#a5a051", "#0089a7","#dda52d",
			"#f7acbc", "#c37e00", "#65c294", "#444693", "#53261f", "#fdb933", "#00a6ac", "#999d9c",
			"#c63c26", "#ef5b9c", "#c37e00", "#73b9a2", "#2b4490", "#f15a22", "#d3c6a6", "#78cdd1",
			"#a1a3a6", "#f3715c", "#f05b72", "#ffce7b", "#005344", "#224b8f", "#84331f", "#dec674",
			"#94d6da", "#8a8c8e", "#aa2116", "#f15b6c", "#fcaf17", "#122e29", "#003a6c", "#f47a55",
			"#b69968", "#afdfe4", "#74787c", "#b64533", "#f8aba6", "#ba8448", "#293047", "#102b6a",
			"#f15a22", "#c1a173", "#5e7c85", "#7c8577", "#b54334", "#f69c9f", "#896a45", "#00ae9d",
			"#426ab3", "#f3704b", "#dbce8f", "#76becc", "#72777b", "#853f04", "#f58f98", "#76624c",
			"#508a88", "#46485f", "#da765b", "#ffd400", "#90d7ec", "#77787b", "#840228", "#ca8687",
			"#6d5826", "#70a19f", "#4e72b8", "#c85d44", "#ffd400", "#009ad6", "#4f5555", "#7a1723",
			"#f391a9", "#ffc20e", "#50b7c1", "#181d4b", "#ae5039", "#ffe600", "#145b7d", "#6c4c49",
			"#a03939", "#bd6758", "#56452d", "#74905d", "#1a2933", "#6a3427", "#f0dc70", "#11264f",
			"#563624", "#8a2e3b", "#d71345", "#96582a", "#cde6c7", "#121a2a", "#8f4b38", "#fcf16e",
			"#7bbfea", "#3e4145", "#8e453f", "#d64f44", "#705628", "#1d953f", "#0c212b", "#8e3e1f",
			"#decb00", "#33a3dc", "#3c3645", "#8f4b4a", "#d93a49", "#4a3113", "#77ac98", "#6a6da9",
			"#f36c21", "#cbc547", "#228fbd", "#464547", "#892f1b", "#b3424a", "#412f1f", "#007d65",
			"#585eaa", "#b4532a", "#6e6b41", "#2468a2", "#130c0e", "#6b2c25", "#c76968", "#845538",
			"#84bf96", "#494e8f", "#b7704f", "#596032", "#2570a1", "#281f1d", "#733a31", "#bb505d",
			"#8e7437", "#45b97c", "#afb4db", "#de773f", "#525f42", "#2585a6", "#2f271d", "#54211d",
			"#987165", "#69541b", "#225a1f", "#9b95c9", "#c99979", "#5f5d46", "#1b315e", "#1d1626",
			"#78331e", "#ac6767", "#d5c59f", "#367459", "#6950a1", "#deab8a", "#817936", "#63434f",
			"#f58220", "#5c7a29", "#973c3f", "#cd9a5b", "#007947", "#6f60aa", "#fedcbd", "#7f7522",
			"#7d5886", "#843900", "#bed742", "#b22c46", "#cd9a5b", "#40835e", "#867892", "#f47920",
			"#80752c", "#401c44", "#905d1d", "#7fb80e", "#a7324a", "#b36d41", "#2b6447", "#918597",
			"#905a3d", "#87843b", "#472d56", "#8a5d19", "#a3cf62", "#aa363d", "#df9464", "#005831",
			"#6f6d85", "#8f4b2e", "#726930", "#45224a", "#8c531b", "#769149", "#ed1941", "#b76f40",
			"#006c54", "#594c6d", "#87481f", "#454926", "#411445", "#826858", "#6d8346", "#f26522",
			"#ad8b3d", "#375830", "#694d9f", "#5f3c23", "#2e3a1f", "#4b2f3d", "#64492b", "#78a355",
			"#d2553d", "#dea32c", "#274d3d", "#6f599c", "#6b473c", "#4d4f36", "#402e4c", "#ae6642",
			"#abc88b", "#b4534b", "#d1923f", "#375830", "#8552a1", "#faa755", "#b7ba6b", "#c77eb5",
			"#f173ac", "#ea66a6", "#ef4136", "#c88400", "#27342b", "#543044", "#fab27b", "#b2d235",
	};

	/**
	 * Account-detail type codes numbered 0 to 6 with no gaps, so a seven-slot array can be indexed
	 * by them directly.
	 */
	public static class UserAccountDateilType
	{
		// 类型：0转账转出 1转账转入  2借入   3还款  4借出  5收款  6月余额调整
		public static final int Zhuanzhang_zhuanchu=0;
		public static final int Zhuanzhang_zhuanru=1;
		public static final int Jieru=2;
		public static final int Huankuan=3;
		public static final int Jiechu=4;
		public static final int Shoukuan=5;
		public static final int Yuetiaozheng=6;
	}
	public static final String ANONUSER_PASS="9999";
}
