/*
 * Gathers static settings and Chinese text that the screens read. The only work done here is the
 * static setup when the class loads: one system font, its height and one shared Random. The level
 * tables are named by level number, and each holds lines of the bar-separated form.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * Build switches, the shared font and the game's text tables. Dialog tables hold "code|text"
 * entries: code 0 is a full-screen caption, codes 1-6 name the speaker.
 */
public final class GameConfig {

	/** One build switch under three names: splash, menu without intro, exit through scene 5. */
	public static boolean largeScreen = true;
	public static boolean useExitPrompt = true;
	public static boolean showSplash = true;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The height is read from font once, when the class loads, so assigning a different font later
	 * does not change it.
	 */
	public static int lineHeight = font.getHeight();
	public static Random random = new Random();

	public static int fadeFrames = 20;

	/** Soft-key labels; pairs 12/13, 14/15, 16/17 and 18/19 are a tab shown chosen and not. */
	public static String[] menuLabels = {"是", "否", "确定", "返回", "返回", "装备", "卸下", "种植", "确定", "购买",
			"确定", "确定", "[作物]", "作物", "[动物]", "动物", "[武器]", "武器", "[道具]", "道具", "继续", "上传",
			"确定", "保存"};

	/**
	 * Refers to the same array as ItemTables.cropNames, so a change to an element shows through
	 * both names.
	 */
	public static String[] names = ItemTables.cropNames;

	public static String[] introLines = {"3|菜园开张了！先去杂货店购买大白菜种上吧。", "2|静静等待它成长吧，不要太心急！"};

	public static String[] helpLines = {"0|帮助", "3|方向键选择，5键或左软键确定，右软键返回。"};

	public static String[] helpTexts = {"方向键移动，5键发射武器，按0键进行武器选择，左软键菜单。"};

	public static String[] infoTexts = {"菜园游戏\n版本 1.0", "方向键选择，5键或左软键确定，右软键返回。\n保卫菜园，赶走偷菜的动物，用赚到的金钱购买武器、种子和道具。"};

	/**
	 * Thirty entries, with index 0 for the first level.
	 */
	public static String[] tollNames = {"第1关", "第2关", "第3关", "第4关", "第5关", "第6关", "第7关", "第8关", "第9关",
			"第10关", "第11关", "第12关", "第13关", "第14关", "第15关", "第16关", "第17关", "第18关", "第19关", "第20关",
			"第21关", "第22关", "第23关", "第24关", "第25关", "第26关", "第27关", "第28关", "第29关", "第30关"};

	/**
	 * Each Yes/No pair holds the line shown when a reward is given and the line shown when it is
	 * not.
	 */
	public static String[] optsAYes = {"4|干得好，这是你的赏钱！"};
	public static String[] optsANo = {"4|菜园里还有这么多动物，没有赏钱！"};
	public static String[] optsBYes = {"5|不错不错，赏你金币！"};
	public static String[] optsBNo = {"5|没有获得任何东西！"};
	public static String[] optsCYes = {"4|获得金币！"};
	public static String[] optsCNo = {"4|请再接再厉。"};

	public static String[] restoredNotes = {"3|继续保卫菜园！"};
	public static String[] restoredIcons = {"3|小心小偷！"};

	public static String[] toll1Items = {"1|动物来偷菜了，快拿起武器保卫菜园！"};
	public static String[] toll1Hints = {"3|方向键移动，5键发射武器。"};
	public static String[] toll1Icons = {"3|在有限的时间内消灭小偷！"};
	public static String[] toll1Notes = {"1|干得好！"};
	public static String[] toll10Items = {"4|菜园开启了！"};
	public static String[] toll10Notes = {"3|去菜园种菜吧。"};
	public static String[] toll20Items = {"4|获得新武器！"};
	public static String[] toll20Notes = {"3|您可以在保卫菜园时购买使用了！"};
	public static String[] toll30Items = {"6|最后一关了！"};
	public static String[] toll30Notes = {"6|通过关卡模式的所有关卡！"};
	public static String[] toll2Notes = {"2|干得好！"};
	public static String[] toll4Notes = {"2|干得好！"};
	public static String[] toll7Notes = {"2|干得好！"};
	public static String[] toll9Notes = {"2|干得好！"};
	public static String[] toll11Notes = {"2|干得好！"};
	public static String[] toll16Notes = {"2|干得好！"};
	public static String[] toll19Notes = {"2|干得好！"};
	public static String[] toll22Items = {"4|必须装备硬弓才能打败大豪猪！"};
	public static String[] toll28Items = {"4|小心！"};
}
