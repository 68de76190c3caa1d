/*
 * Draws up to three soft-key buttons along the bottom strip at y=300. setButtons stores one label
 * index per slot, and drawButtons paints a white 50x20 box at x=0, 95 or 190 for each slot not set
 * to -1, then writes that slot's label from the shared table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonBar {
    /**
     * Labels are looked up by the byte index stored in buttonIds, so valid ids run 0 to 17.
     */
    private static String[] buttonLabels = new String[]{"确定", "返回", "菜单", "重试", "继续", "高分榜", "上传", "取消", "提交", "保存", "删除",
            "选择", "连接", "编辑", "退赛", "报名", "网络", "查看"};
    /**
     * Slot 0 is left, 1 middle and 2 right; all start at 0, the first label, until setButtons
     * runs.
     */
    private byte[] buttonIds = new byte[3];

    public final void drawButtons(Graphics g) {
        if (this.buttonIds != null) {
            for (int i = 0; i < this.buttonIds.length; i++) {
                if (buttonIds[i] != -1) {
                    // Shift binds looser than minus, so this is half the spare width: a 24-pixel
                    // label gives (50-24)>>1 = 13, placing text at x=13, 107 or 203 for slots 0, 1
                    // and 2.
                    int drawX = 50 - BitmapFont.textWidth(buttonLabels[buttonIds[i]]) >> 1;
                    switch (i) {
                        case 0:
                            g.setColor(0xffffff);
                            g.fillRect(0, 300, 50, 20);
                            g.setColor(0);
                            GameUtils.drawOutlinedText(g, buttonLabels[buttonIds[i]], 0 + drawX, 306, 0xffffff, 0x4f8a4a, 0, 0);
                            break;
                        case 1:
                            g.setColor(0xffffff);
                            g.fillRect(95, 300, 50, 20);
                            g.setColor(0);
                            GameUtils.drawOutlinedText(g, buttonLabels[buttonIds[i]], 120 - drawX, 306, 0xffffff, 0x4f8a4a, 0, 0);
                            break;
                        case 2:
                            g.setColor(0xffffff);
                            g.fillRect(190, 300, 50, 20);
                            g.setColor(0);
                            GameUtils.drawOutlinedText(g, buttonLabels[buttonIds[i]], 190 + drawX, 306, 0xffffff, 0x4f8a4a, 0, 0);
                            BitmapFont.getInstance().drawText(g, buttonLabels[buttonIds[i]], 190 + drawX, 306);
                            break;
                    }
                }
            }
        }
    }

    public final void setButtons(byte left, byte middle, byte right) {
        this.buttonIds[0] = left;
        this.buttonIds[1] = middle;
        this.buttonIds[2] = right;
    }
}
