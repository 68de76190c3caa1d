package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Province and city chooser of screen 2: registration before the first upload
 * (registering) or the profile. Rows: 0 province, 1 city, 2 the bind button.
 */
public final class RegionPicker {
    GardenWarScreen3 context;
    public boolean registering;
    int margin = 25;
    public ListMenu provinceList;
    public ListMenu cityList;
    int selectedRow;
    int maxRow;
    int provinceIndex;
    int cityIndex;
    /**
     * Race regions are compared with these names, so they must match the server's spelling.
     */
    String[] provinceNames = new String[]{"北京", "上海", "广东", "江苏", "浙江", "四川"};
    String[][] cityNames = new String[][]{{"北京"}, {"上海"}, {"广州", "深圳", "珠海"}, {"南京", "苏州", "无锡"}, {"杭州", "宁波", "温州"}, {"成都", "绵阳"}};
    public String[] hintLines;

    public RegionPicker(GardenWarScreen3 context) {
        this.context = context;
        this.provinceList = new ListMenu(this.provinceNames);
        this.cityList = new ListMenu(this.cityNames[0]);
    }

    public final int drawHints(Graphics g, int x, int y) {
        g.setColor(0);
        for (int i = 0; i < this.hintLines.length; i++) {
            g.drawString(this.hintLines[i], x, y + i * 20, 0);
        }
        return this.hintLines.length * 20;
    }

    /**
     * Row 2 (the bind button) exists only in profile mode while the phone is not bound. The lists
     * start on the player's province and city.
     */
    public final void setRegistering(boolean registering) {
        this.registering = registering;
        this.selectedRow = 0;
        this.maxRow = !registering && !this.context.player.phoneBound ? 2 : 1;
        this.hintLines = Draw.wrapText(registering ? "首次上传请选择您所在的省份和城市，提交后系统将为您分配ID。" : "请选择您所在的省份和城市，按保存提交修改。", GameConfig.font, '|', 240 - (this.margin << 1));
        this.provinceIndex = 0;
        this.cityIndex = 0;
        for (int i = 0; i < this.provinceNames.length; i++) {
            if (this.provinceNames[i].equals(this.context.player.province)) {
                this.provinceIndex = i;
            }
        }
        for (int i = 0; i < this.cityNames[this.provinceIndex].length; i++) {
            if (this.cityNames[this.provinceIndex][i].equals(this.context.player.city)) {
                this.cityIndex = i;
            }
        }
        this.provinceList.setSelectedIndex((byte) this.provinceIndex);
        this.cityList.setItems(this.cityNames[this.provinceIndex]);
        this.cityList.setSelectedIndex((byte) this.cityIndex);
    }
}
