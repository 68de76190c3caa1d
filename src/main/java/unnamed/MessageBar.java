/*
 * Draws a message box made of a top, a repeated middle and a bottom frame image around wrapped
 * text, centred on a 240x320 screen. show() wraps the text, loads the images and marks the bar
 * visible; paint() takes the current canvas Graphics and picks a layout by state. Most states also
 * draw two buttons and store their hit rectangles in leftButton and rightButton, which the game
 * loop tests for taps. hide() drops the images, so show() must be called again before the next
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBar {
  
  private GameController game;
  private Graphics graphics;
  public boolean ready;
  public boolean visible; // 指示状态是否可见，也是run函数是否执行的依据
  /**
   * Selects the layout in paint and is passed by the game loop to the scene's onKey.
   */
  public int state;
  private String[] lines; // 当前弹出框文字
  private Image barTop, barMiddle, barBottom, buttonImage;
  public Rect2 leftButton, rightButton; // 按键
  private MenuRenderer menuRenderer;
  /**
   * Used both for wrapping and for the left margin, x = (240 - 175) >> 1 = 32.
   */
  private int textWidth = 175; // 当前弹出框文字的最大长度
  
  public MessageBar(GameController game) {
    this.game = game;
    menuRenderer = game.getMenuRenderer();
    leftButton = new Rect2();
    rightButton = new Rect2();
    visible = false;
  }
  
    public final void show(int state, String text) {
      // 转行
      lines = GameUtils.wrapText(text, this.textWidth);
      this.state = state;

      // The frame images are loaded again on every show because hide() releases them.
      this.barTop = GameUtils.loadImage("/menu/msgbar1.png");
      this.barMiddle = GameUtils.loadImage("/menu/msgbar2.png");
      this.barBottom = GameUtils.loadImage("/menu/msgbar3.png");
      // The button image is borrowed from the menu renderer's left image.
      this.buttonImage = menuRenderer.leftImage;

      visible = true;
      // Restarts the auto-hide count the game loop uses for states 2 and 10.
      ScreenManager.frameCounter = 0;
    }
  
  public final void paint() {
      // The canvas Graphics of the paint now running (GameCanvas.paint sets it first).
      graphics = game.getGameCanvas().graphics;
      // States not listed here draw nothing.
      switch (state) {
        case 1:
          graphics.setColor(0);
          // State 1 labels its buttons with menuLabels 0 and 1; the last group of states uses 2
          // and 4.
          drawButtons(graphics, 0, 1);
          drawText(graphics);
          break;
        case 2:
        case 10:
        case 13:
        case 14:
        case 15:
        case 21:
          graphics.setColor(0x0);
          int height;

          // Number of middle tiles: 1 for up to two lines, otherwise lines / 2 + 2 when odd and
          // lines / 2 + 1 when even, so 5 lines give 4 tiles and 4 lines give 3.
          if (lines.length <= 2) {
            height = 1;
          } else {
            if (lines.length % 2 == 1) {
              height = lines.length / 2 + 2;
            }
            else {
              height = lines.length / 2 + 1;
            }
          }

          // The button image's height is counted even though no button is drawn, so the frame sits
          // where the button variants put it.
          int y = (320 - (barTop.getHeight() + barMiddle.getHeight() * height + barBottom.getHeight() + buttonImage.getHeight())) >> 1;

          int offset = 0;

          // 画上边框
          graphics.drawImage(barTop, 0, y, 0);
          offset += barTop.getHeight();

          // 画中间边框
          for (int i = 0; i < height; i++) {
            graphics.drawImage(barMiddle, 0, y + offset, 0);
            offset += barMiddle.getHeight();
          }
          
          // 画下边框
          graphics.drawImage(barBottom, 0, y + offset, 0);
          // 显示提示文字
          int x = 240 - textWidth >> 1;
          // The text block, (lineHeight + 2) per line plus 2, is centred and then raised by 15 px,
          // half of the 30 subtracted.
          y = (320 - ((GameConfig.lineHeight + 2) * lines.length) - 2 - 30) >> 1;

          // A single line is centred at x = 120 with anchor 17 (HCENTER | TOP); several lines are
          // left-aligned at x with anchor 20 (LEFT | TOP).
          if (lines.length == 1) {
            graphics.drawString(lines[0], 120, y, 17);
          }
          else {
            for (int i = 0; i < lines.length; i++) {
              graphics.drawString(this.lines[i], x, y + i * (GameConfig.lineHeight + 2), 20);
            }
          }
          break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 12:
        case 16:
          graphics.setColor(0x0);
          drawButtons(graphics, 2, 4);
          drawText(graphics);
          break;
      }
    }
  
  public final void hide() {
    visible = false;
    // After this, paint needs a new show() because the images are gone.
    barTop = barMiddle = barBottom = buttonImage = null;
  }
  
  private void drawButtons(Graphics graphics, int button1ID, int button2ID) {
    int height = 0;
    // Same tile count as the buttonless layout, so both frame sizes match for the same text.
    if (lines.length <= 2) {
      height = 1;
    }
    else if (lines.length % 2 == 1) {
      height = lines.length / 2 + 2;
    }
    else if (lines.length % 2 == 0) {
      height = lines.length / 2 + 1;
    }

    // The button height is included so the frame and the buttons below it are centred together.
    int y = (320 - (barTop.getHeight() + barMiddle.getHeight() * height + barBottom.getHeight() + buttonImage.getHeight())) >> 1;

    int offset = 0;
    // 画上边框
    graphics.drawImage(barTop, 0, y, 0);
    offset += barTop.getHeight();

    // 画中间边框
    for (int i = 0; i < height; i++) {
      graphics.drawImage(barMiddle, 0, y + offset, 0);
      offset += barMiddle.getHeight();
    }

    // 画下边框
    graphics.drawImage(barBottom, 0, y + offset, 0);

    // The buttons are placed 6 px up into the bottom frame.
    offset += barBottom.getHeight() - 6;

    SpriteAnimation.drawRegion(graphics, buttonImage, 0, 0, buttonImage.getWidth(), buttonImage.getHeight(), 3, 70, y + offset, 17);

    // 第一个按键
    leftButton.x = 70 - buttonImage.getWidth() / 2;
    leftButton.y = y + offset;
    leftButton.width = buttonImage.getWidth();
    leftButton.height = buttonImage.getHeight();
    // button1ID and button2ID must be valid indices into GameConfig.menuLabels.
    GameUtils.drawOutlinedText(graphics, GameConfig.menuLabels[button1ID], 60, y + offset, 0xFFFFFF, 0x4F8A4A, 20, 8);
    
    // 第二个按键
    graphics.drawImage(buttonImage, 170, y + offset, 17);
    // The right button uses the same layout centred on x = 170; its label is drawn from x = 150.
    rightButton.x = 170 - buttonImage.getWidth() / 2;
    rightButton.y = y + offset;
    rightButton.width = buttonImage.getWidth();
    rightButton.height = buttonImage.getHeight();
    GameUtils.drawOutlinedText(graphics, GameConfig.menuLabels[button2ID], 150, y + offset, 0xFFFFFF, 0x4F8A4A, 20, 8);
  }
  
  private void drawText(Graphics graphics) {
    int x = 240 - textWidth >> 1;
    // The text is centred in the frame, raised by half of the bottom image's height less 6, the
    // part the buttons do not cover.
    int y = (320 - ((GameConfig.lineHeight + 2) * lines.length) - 2 - (barBottom.getHeight() - 6)) >> 1;

    if (lines.length == 1) {
      graphics.drawString(lines[0], 120, y, 17);
    }
    else {
      for (int i = 0; i < lines.length; i++) {
        graphics.drawString(this.lines[i], x, y + i * (GameConfig.lineHeight + 2), 20);
      }
    }
  }
}
