/*
 * Holds app-wide constants as static fields: a mutable route-info array, a fixed list of bus route
 * labels, string type codes, message-type flags and settings-screen return codes. None of it has
 * behavior; other classes read these values directly, and busInfo stays null until some caller
 * assigns it.
 */
package com.alriza.constants;

/**
 * 程序全局常量的配置
 */
public class Constants {

	
	public static String[] busInfo = null;
	
	/**
	 * Route labels as shown to the user. Some route numbers appear in several variants, such as
	 * the separate large-bus 23 entry and separate up and down entries for 217, and each variant
	 * is its own element. The field is not final, so the array can be replaced or edited at run
	 * time.
	 */
	public static String[] busNum = {	"1路","7路","8路","9路","11路","12路","19路","20路","21路","23路","24路","23路(大)",
		 										"25路","28路","36路","102路","104路","109路","110路","112路","115路","116路","118路",
		 										"123路","125路","126路","128路","129路","130路","202路","207路","208路","210路","211路",
		 										"212路","215路","219路","224路","225路",
		 										"226路","227路","229路","230路","231路","232路","233路","301路","302路","304路","305路",
		 										"307路","308路","311路","312路(区间)","313路","316路","318路","319路",
		 										"321路","322路","325路","361路","362路","363路","364路","367路","368路","369路","370路",
		 										"373路","378路","383路","384路","385路","402路","403路","405路","407路","408路","409路",
		 										"410路","501路","502路","761路","765路","801路","802路","926路","217路上行","217路下行"};
	/**
	 * 通用键值常量
	 */
	public static final String C_TEXT1 = "c_text1";
	public static final String C_TEXT2 = "c_text2";
	public static final String G_TEXT = "g_text";
	public static final int Menu_Item = 0;
	public static final int CONTEXTMENU_DELETEITEM = 0;
	/**
	 * The type codes are distinct strings from "1" to "9", so they must be compared with equals
	 * rather than ==.
	 */
	public static final String chatList = "1";
	public static final String chatUser = "5";
	public static final String realTimeType = "2";
	public static final String adUrlType = "3";
	public static final String busInfoType = "4";
	public static final String feedBack = "6";
	public static final String busNews = "7";
	public static final String tokens = "8";
	public static final String realtimeList = "9";
	public static final int SPLASHMSG = 0;  
	
	//发送消息的类型
	public static final int  MESSAGETYPE_01=0x0000001;
	public static final int  MESSAGETYPE_02=0x0000002;

	//设置界面的返回标志
	public static  final int FeedBack = 1;
	public static  final int About = 2;
	public static  final int Share = 3;
	public static  final int Recommend = 5;
	
}
