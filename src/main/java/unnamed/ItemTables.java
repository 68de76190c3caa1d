package unnamed;

/**
 * The catalogues that ItemList builds its lists from: a price, a name and a description per
 * entry: the 12 weapons, the 9 crops (seeds), the battle shop's 9 defense items (wall,
 * mercenaries, rose wall, hero), the 8 garden tools and the 16 animals of the library.
 */
public final class ItemTables {

	public static int[] weaponValues = {0, 100, 200, 300, 400, 500, 600, 800, 1000, 1200, 1500, 2000};

	public static String[] weaponNames = {"武器1", "硬弓", "武器3", "武器4", "武器5", "武器6", "武器7", "武器8", "武器9",
			"掣电钳", "迅雷钳", "火葫芦"};

	public static String[] weaponTitles = {"一开始就有的武器。", "能打败大豪猪。", "保卫菜园的武器。", "保卫菜园的武器。",
			"保卫菜园的武器。", "保卫菜园的武器。", "保卫菜园的武器。", "到第20关时获得。", "保卫菜园的武器。",
			"种植金丝瓜开启。", "种植芦笋开启。", "作物9成熟后获得的神秘武器。"};

	public static int[] cropValues = {10, 20, 30, 40, 50, 60, 80, 100, 150};

	public static String[] cropNames = {"大白菜", "作物2", "作物3", "金丝瓜", "芦笋", "作物6", "作物7", "作物8", "作物9"};

	public static String[] cropTitles = {"菜园里的作物。", "菜园里的作物。", "菜园里的作物。", "成熟后开启掣电钳。",
			"成熟后开启迅雷钳。", "菜园里的作物。", "菜园里的作物。", "菜园里的作物。", "成熟后获得火葫芦。"};

	public static int[] defenseValues = {100, 150, 200, 250, 300, 400, 500, 600, 800};

	public static String[] defenseNames = {"修补围墙", "升级围墙", "砖瓦匠", "民兵", "雇佣兵", "升级民兵", "蔷薇花墙",
			"升级蔷薇花刺", "升级主角"};

	public static String[] defenseTitles = {"围墙恢复四成生命。", "围墙升一级，生命加10，最高20级。", "围墙每6秒恢复1点生命。",
			"召集一名民兵，雇佣兵最多6名。", "召集一名雇佣兵，最多6名。", "选一名民兵或雇佣兵升一级，最高5级。",
			"围墙换成蔷薇花墙，反弹伤害加25。", "反弹伤害加5，最高10级，需蔷薇花墙和蔷薇花刺。", "主角升一级。"};

	public static int[] toolValues = {100, 50, 100, 300, 200, 200, 500, 50};

	public static String[] toolNames = {"青瓷壶", "肥料", "清风扫", "新行囊", "蔷薇花刺", "荆棘", "小狗", "猴子"};

	public static String[] toolTitles = {"可以在菜园中对植物使用浇水操作。", "施肥让植物提升等级。", "可以在菜园中对植物使用除虫操作。", "同时装备三种武器。",
			"增加篱笆的反弹伤害。", "菜园的道具。", "菜园的道具。", "菜园的道具。"};

	public static String[] animalNames = {"动物1", "动物2", "动物3", "动物4", "动物5", "动物6", "动物7", "大豪猪", "动物9", "动物10",
			"动物11", "动物12", "动物13", "动物14", "动物15", "小偷"};

	public static String[] animalTitles = {"偷菜的动物。", "偷菜的动物。", "偷菜的动物。", "偷菜的动物。", "偷菜的动物。", "偷菜的动物。",
			"偷菜的动物。", "必须装备硬弓才能打败。", "偷菜的动物。", "偷菜的动物。", "偷菜的动物。", "偷菜的动物。",
			"偷菜的动物。", "偷菜的动物。", "偷菜的动物。", "在有限的时间内消灭小偷来赚取金钱吧！"};
}
