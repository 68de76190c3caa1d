/*
 * Drives a 240x320 MIDP screen set for a garden-defense game: local scores with name entry, a main
 * menu, the player profile, online ranking, races, mail and an about text. paint draws whichever
 * screen screenState names, and handleKey routes each key to that same screen, after first giving
 * it to the connecting flag and any modal MessageBox. setScreen switches screens and rebuilds the
 * paging state (pageSize, itemCount, firstIndex, scrollable) and page text that the draw and key
 * methods share. Requests leave through ServerRequester.sendRequest or PageLoader.request, and
 * handleServerMessage parses replies by command number, usually ending in a dialog or a new
 * screen. Player data, local scores and mail live in record stores, which are read in the
 * constructor and rewritten after uploads, profile saves, mail reads and deletions.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Screen codes used here are 0 local scores and name entry, 1 main menu, 2 region and phone
 * settings, 4 mail detail, 5 online ranking, 6 about text, 7 mailbox, 8 and 12 own race, 9 race
 * detail and 10 race list, each known by the title its draw code shows.
 */
public final class GardenWarScreen3 {
   /**
    * Set true only at the end of the constructor, after the stores are read and the network
    * helpers exist.
    */
   public static boolean initialized;
   /**
    * Paging state shared by the list and text screens. setScreen fills pageSize and itemCount,
    * firstIndex is the first row drawn, and scrollable is true only when itemCount exceeds
    * pageSize.
    */
   private int pageSize;
   private int itemCount;
   private int firstIndex;
   private boolean scrollable;
   /**
    * Index into raceList for screens 9 and 10. It is reset to 0 whenever screen 10 opens.
    */
   public int selectedRace;
   /**
    * Action codes behind the rows of the mail-detail popup, built in setScreen(4): 2 opens the
    * link, 4 joins the race and 0 deletes.
    */
   private byte[] detailMenuCodes;
   /**
    * Action codes behind the mailbox popup, set to {3, 0, 1}: open, delete selected and delete
    * all.
    */
   private byte[] mailMenuCodes;
   /**
    * Animation counter. advanceTick raises it and setScreen resets it. drawScrollArrows folds it
    * to 0..3, and drawMainMenu reads tick % 8.
    */
   private int tick;
   /**
    * Alternating x positions of the main-menu buttons: even rows start at 50 and odd rows at 65.
    */
   private int[] columnX = new int[]{50, 65};
   private int menuIndex;
   /**
    * Counted in loadMails and lowered when an unread mail is opened or deleted. The main menu
    * shows it under its buttons.
    */
   public int unreadCount;
   public UserProfile raceState;
   private ListMenu2 detailMenu;
   private ListMenu2 mailMenu;
   /**
    * Scrolling list widget for screen 7. Each time that screen opens, it gets an array copy of
    * mails.
    */
   public MailList mailbox;
   /**
    * Wrapped text of the about, mail-detail or race-detail screen, whichever setScreen built last.
    */
   private String[] pageLines;
   public MailItem currentMail;
   public MessageBox dialog;
   public PageLoader pageLoader;
   public MatchInfo[] raceList;
   /**
    * Every stored MailItem, with the last record in the store first.
    */
   public Vector mails;
   public UserInfo2 player;
   private Vector scoreList;
   public UserInfo[] rankList;
   private RegionPicker registerScreen;
   private MenuKeys raceInfoScreen;
   public ServerRequester netController;
   /**
    * Kept in record 3 of the IMSI store. It starts as "-1" when that store is first created.
    */
   public String mailCursor = "-1";
   /**
    * Place returned for the last upload. onUploadResult compares it with rankList.length.
    */
   public int rank;
   /**
    * Code of the screen being shown. previousScreen holds the one before the last setScreen call
    * and is what restoreScreen returns to.
    */
   private byte screenState;
   private byte previousScreen;
   /**
    * Identity map from menu position to menuLabels index.
    */
   public static final byte[] menuIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
   /**
    * Indexes 0 to 5 are the six main-menu rows. Index 6 heads the local score list and index 8
    * heads name entry.
    */
   private String[] menuLabels = new String[]{"个人信息", "网络排行", "近期赛事", "我的赛事", "我的邮箱", "游戏声明", "本地排行", "更多排行", "输入姓名"};
   private String rulesText = "《菜园保卫战》是由示例工作室为玩家量身打造的娱乐项目，通过《菜园保卫战》举办的所有比赛活动最终解释权归本公司所有。|客服：|400-000-0000";
   /**
    * Set by key -6 on the score screen when userId is -1. onUploadResult then queues the
    * phone-binding offer.
    */
   private boolean needBind;
   /**
    * Cleared by the exit keys. handleKey returns true once it is false.
    */
   private boolean running = true;
   private GameCanvas host;
   private int textScroll;
   /**
    * Guards KeepAliveThread so it is started at most once.
    */
   private boolean keepAliveStarted;
   /**
    * Horizontal offset of scrolling addresses on the ranking screen. setScreen(5) resets it.
    */
   private int rankScroll = 0;
   /**
    * Together with bottomMargin this leaves 207 pixels for rows: 207 / 22 gives 9 rows of text,
    * and 207 / 27 gives 7 rows of races.
    */
   private int topMargin = 30;
   private int bottomMargin = 83;
   /**
    * Name-entry state: currentChar is the letter under the cursor, charIndex its position 0..2 in
    * nameBuffer, and selectedRank the list row of the new score, or -1 when no name is being
    * entered.
    */
   private char currentChar = 'A';
   private int charIndex = 0;
   private int selectedRank;
   /**
    * A nonzero value is offered as a new local record when the constructor calls loadScores.
    */
   public static int finalScore;
   private StringBuffer nameBuffer = new StringBuffer("AAA");

   /**
    * Order matters here. dialog must exist before loadScores, which may show a message, and
    * scoreList must be filled before setScreen(0), which sizes the page from it. netController is
    * created last, and handleKey needs it. The player's stored score is then replaced by the top
    * local score, or by 0 when there is none.
    */
   public GardenWarScreen3(GameCanvas host) {
      this.host = host;
      this.selectedRank = -1;
      this.firstIndex = 0;
      this.mailCursor = "-1";
      this.unreadCount = 0;
      AppState.connecting = false;
      this.dialog = new MessageBox();
      this.raceState = new UserProfile();
      this.mailbox = new MailList();
      this.player = new UserInfo2();
      this.mails = new Vector();
      RmsStore store;
      // Fewer than three records means the store is set up fresh: record 1 holds the IMSI, record
      // 2 the player and record 3 the mail cursor. onUploadResult rewrites record 2 in place, so these
      // positions must stay fixed.
      if ((store = new RmsStore(AppState.imsiGateway)).getRecordCount() < 3) {
         // First run: a new id from GameUtils.generateId becomes the IMSI, then the default player
         // and the "-1" cursor are stored after it.
         store.addRecord(Draw.encodeString(AppState.imsi = GameUtils.generateId()));
         store.addRecord(this.player.toBytes());
         store.addRecord(Draw.encodeString(this.mailCursor));
      } else {
         AppState.imsi = Draw.decodeString(store.getRecord(1));
         // The reads follow the layout of record 2: a 2-byte rmsId, a 4-byte userId, province,
         // city and phone strings, a 4-byte score and the bound flag.
         ByteReader reader = new ByteReader(store.getRecord(2));
         this.player.rmsId = reader.readInt(2);
         this.player.userId = reader.readInt(4);
         this.player.province = reader.readString();
         this.player.city = reader.readString();
         this.player.phoneNum = reader.readString();
         this.player.score = reader.readInt(4);
         this.player.phoneBound = reader.readBoolean();
         this.mailCursor = Draw.decodeString(store.getRecord(3));
      }

      this.loadMails();
      this.loadScores();
      if (this.scoreList.size() != 0) {
         // Element 0 is the top entry of the local list.
         this.player.score = ((ItemRecord)this.scoreList.elementAt(0)).count;
      } else {
         this.player.score = 0;
      }

      // Opens the local score screen, which scrolls to the new record's row when a name is to be
      // entered.
      this.setScreen((byte)0);
      this.pageLoader = new PageLoader(this);
      this.netController = new ServerRequester(this);
      initialized = true;
   }

   /**
    * Draws at most one arrow: the down arrow at downY when rows lie below, otherwise the up arrow
    * at upY when rows lie above. tick is folded to 0..3, and ticks 2 and 3 shift the arrow 3
    * pixels down, so it bobs every two frames.
    */
   private void drawScrollArrows(Graphics graphics, int upY, int downY) {
      int offset;
      if (this.canScrollDown()) {
         this.tick %= 4;
         if (this.tick >= 2) {
            offset = 3;
         } else {
            offset = 0;
         }

         Draw.drawDownArrow(graphics, 120, 6, downY + offset);
      } else if (this.canScrollUp()) {
         this.tick %= 4;
         if (this.tick >= 2) {
            offset = 3;
         } else {
            offset = 0;
         }

         Draw.drawUpArrow(graphics, 120, 6, upY + offset);
      }

   }

   /**
    * Resets the clip to the whole 240x320 screen, draws the background and then the current
    * screen, which also chooses the soft-button set. The dialog and button bar are drawn after it
    * so they sit on top.
    */
   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      Draw.drawBackground(graphics, 0, 0, 240, 320);
      switch(this.screenState) {
      case 0:
         // A selectedRank other than -1 means a new record is being named. The list is drawn with
         // that row highlighted and a red underline under the letter being edited.
         if (this.selectedRank != -1) {
            this.drawMenuButton(graphics, 15, menuIds[8]);
            int[] columns = new int[]{40, 150};
            Draw.drawLabel(graphics, "姓名", columns[0], 50, 40, 22, true);
            Draw.drawLabel(graphics, "分数", columns[1], 50, 40, 22, true);
            int y = 85;

            // Rows from firstIndex, at most pageSize of them, 22 pixels apart starting at y 85.
            for(int index = this.firstIndex; index < this.itemCount && index < this.firstIndex + this.pageSize; ++index) {
               ItemRecord record = (ItemRecord)this.scoreList.elementAt(index);
               if (index == this.selectedRank) {
                  graphics.setColor(15583560);
               } else {
                  graphics.setColor(16777215);
               }

               graphics.fillRoundRect(15, y - 2, 210, 16, 18, 18);
               graphics.setColor(0);
               BitmapFont.getInstance().drawText(graphics, record.name, columns[0], y);
               BitmapFont.getInstance().drawText(graphics, record.count + "", columns[1], y);
               if (index == this.selectedRank) {
                  // underline the letter being edited
                  graphics.setColor(16711680);
                  // Each letter is taken as 8 pixels wide, so charIndex 2 puts the underline at 2
                  // * 8 + 40 - 2 = 54.
                  int cursorX = (this.charIndex << 3) + columns[0] - 2;
                  graphics.drawLine(cursorX, y + 12, cursorX + 8, y + 12);
                  graphics.drawLine(cursorX, y + 11, cursorX + 8, y + 11);
               }

               y += 22;
            }

            this.drawScrollArrows(graphics, 77, y);
            // Name entry shows no left button, so only confirm and exit are offered.
            AppState.buttonBar.setButtons((byte)-1, (byte)0, (byte)1);
         } else {
            this.drawScoreList(graphics);
         }
         break;
      case 1:
         this.drawMainMenu(graphics);
         break;
      case 2: {
         RegionPicker picker = this.registerScreen;
         // Registering mode shows only the province and city rows, with 28-pixel gaps. The normal
         // mode adds the ID and phone rows, with 15-pixel gaps.
         int spacing = 15;
         if (picker.registering) {
            spacing = 28;
         }

         picker.context.drawMenuButton(graphics, 15, GardenWarScreen3.menuIds[0]);
         // drawHints returns the height taken by the hint text, so the first row starts below it.
         int y = 50 + (picker.drawHints(graphics, picker.margin, 50) + spacing);
         if (!picker.registering) {
            Draw.drawLabel(graphics, "ID", picker.margin, y, 48, 22, false);
            Draw.drawBox(graphics, 85, y, 90, 22, false);
            BitmapFont.getInstance().drawText(graphics, picker.context.player.userId + "", 90, y + 4);
            // The red note beside the id tells whether a phone number is bound.
            if (!picker.context.player.phoneBound) {
               graphics.setColor(16711680);
               BitmapFont.getInstance().drawText(graphics, "(未绑定)", 180, y + 4);
            } else {
               graphics.setColor(16711680);
               BitmapFont.getInstance().drawText(graphics, "(已绑定)", 180, y + 4);
            }

            y += spacing + 20;
         }

         Draw.drawLabel(graphics, "省份", picker.margin, y, 48, 22, true);
         // The lists are repositioned on each frame because y depends on the hint height and the
         // mode.
         picker.provinceList.setPosition(85, y);
         if (!picker.provinceList.expanded) {
            picker.provinceList.draw(graphics, picker.selectedRow == 0);
         }

         y += spacing + 20;
         Draw.drawLabel(graphics, "城市", picker.margin, y, 48, 22, true);
         picker.cityList.setPosition(85, y);
         if (!picker.cityList.expanded) {
            picker.cityList.draw(graphics, picker.selectedRow == 1);
         }

         if (!picker.registering) {
            y += spacing + 20;
            // Row 2 is the bind button, which exists only while no phone is bound. A bound number
            // is shown as a plain label instead.
            if (!picker.context.player.phoneBound) {
               y += 10;
               if (picker.selectedRow == 2) {
                  graphics.setColor(15842377);
               } else {
                  graphics.setColor(16777215);
               }

               graphics.fillRoundRect(55, y, 130, 22, 8, 8);
               graphics.setColor(0);
               int width = BitmapFont.textWidth("绑定手机号");
               // (240 - width) >> 1 centers the text because shift binds looser than minus. For
               // example, a 100-pixel text starts at x 70.
               BitmapFont.getInstance().drawText(graphics, "绑定手机号", 240 - width >> 1, y + 5);
            } else {
               Draw.drawLabel(graphics, "绑定号", picker.margin, y, 48, 22, true);
               Draw.drawLabel(graphics, picker.context.player.phoneNum, 85, y, 120, 22, false);
            }
         }

         // an opened list is drawn last so it lies on top
         if (picker.cityList.expanded) {
            picker.cityList.draw(graphics, true);
         } else if (picker.provinceList.expanded) {
            picker.provinceList.draw(graphics, true);
         }

         // The left button differs by mode, and its key -6 sends request 0 or 7 in handleKey.
         if (picker.registering) {
            AppState.buttonBar.setButtons((byte)8, (byte)-1, (byte)1);
         } else {
            AppState.buttonBar.setButtons((byte)9, (byte)-1, (byte)1);
         }
         break;
      }
      case 4:
         this.drawMailDetail(graphics);
         break;
      case 5:
         this.drawRankList(graphics);
         break;
      case 6:
         this.drawAbout(graphics);
         break;
      case 7:
         this.drawMenuButton(graphics, 10, menuIds[4]);
         // With no mail, only a centered notice and the exit button are shown.
         if (this.mailbox.totalCount > 0) {
            this.mailbox.paint(graphics, 45);
            // While the popup is open it is drawn over the list, and the button set changes to
            // match.
            if (this.mailMenu.isActive()) {
               this.mailMenu.paint(graphics);
               AppState.buttonBar.setButtons((byte)0, (byte)-1, (byte)7);
               break;
            }

            AppState.buttonBar.setButtons((byte)2, (byte)17, (byte)1);
            break;
         }

         graphics.setColor(0);
         graphics.drawString("暂无邮件消息", 240 - GameConfig.font.stringWidth("暂无邮件消息") >> 1, 80, 0);
         AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)1);
         break;
      case 8:
      case 12: {
         // Screens 8 and 12 show the player's own race from raceState through the MenuKeys helper.
         MenuKeys info = this.raceInfoScreen;
         info.owner.drawMenuButton(graphics, 22, GardenWarScreen3.menuIds[3]);
         Draw.drawLabel(graphics, "ID", info.margin, 62, 48, 22, true);
         Draw.drawLabel(graphics, info.owner.player.userId + "", 85, 62, 100, 22, false);
         // The box top is fixed at 95 and the frame is drawn 5 pixels above it and 10 pixels
         // taller, so the text has margin.
         info.bounds[1] = 95;
         Draw.drawBox(graphics, info.bounds[0], info.bounds[1] - 5, info.bounds[2], info.bounds[3] + 10, false);
         if (info.labels != null) {
            Draw.drawTextLines(graphics, info.labels, info.bounds, info.ticker);
         }

         // The rows below start under the frame. For example, a box height of 100 gives y 95 + 100
         // + 23 = 218.
         int y = 95 + (info.bounds[3] + 10 + 13);
         Draw.drawLabel(graphics, "省份", info.margin, y, 48, 22, true);
         Draw.drawLabel(graphics, info.owner.player.province, 85, y, 100, 22, false);
         y += 33;
         Draw.drawLabel(graphics, "城市", info.margin, y, 48, 22, true);
         Draw.drawLabel(graphics, info.owner.player.city, 85, y, 100, 22, false);
         y += 33;
         graphics.setColor(16711680);
         // The red note asks the player to sign up when no race is joined. Otherwise it says
         // results arrive by mail.
         if (!info.owner.raceState.joined) {
            BitmapFont.getInstance().drawWrappedText(graphics, "您还没有赛事，报名参加吧~", 10, y, 220);
         } else {
            BitmapFont.getInstance().drawWrappedText(graphics, "比赛结果将会在赛事结束后进行通知，请注意查收邮件。", 10, y, 220);
         }

         // The signup button (15) is offered only while no race is joined.
         if (info.owner.raceState.joined) {
            AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)1);
         } else {
            AppState.buttonBar.setButtons((byte)15, (byte)-1, (byte)1);
         }
         break;
      }
      case 9:
         this.drawRaceDetail(graphics);
         break;
      case 10:
         this.drawRaceList(graphics);
         break;
      default:
         break;
      }

      // While a request runs, the dialog is drawn and the button bar is replaced by the set (-1,
      // -1, 7). handleKey acts only on -7 in that state.
      if (AppState.connecting) {
         this.dialog.paint(graphics);
         AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)7);
      } else if (this.dialog.active) {
         this.dialog.paint(graphics);
      }

      AppState.buttonBar.drawButtons(graphics);
      // The unread count is drawn after the button bar over a white patch, centered: 3 unread
      // gives "3封未读".
      if (this.screenState == 1) {
         graphics.setColor(16777215);
         graphics.fillRect(80, 295, 80, 25);
         graphics.setColor(16711680);
         int width = BitmapFont.textWidth(this.unreadCount + "封未读");
         BitmapFont.getInstance().drawText(graphics, this.unreadCount + "封未读", 240 - width >> 1, 308);
      }

   }

   /**
    * The race name scrolls like a ticker when it is wider than 210 pixels. textScroll grows by 2
    * per frame and, once past the full width, restarts at -20, so the name reenters 20 pixels
    * right of the left edge.
    */
   private void drawRaceDetail(Graphics graphics) {
      this.drawMenuButton(graphics, 15, menuIds[2]);
      graphics.setColor(0);
      int y = 50;
      int titleWidth = GameConfig.font.stringWidth(this.raceList[this.selectedRace].name);
      graphics.setClip(15, 50, 210, 22);
      if (210 < titleWidth) {
         graphics.drawString(this.raceList[this.selectedRace].name, 15 - this.textScroll, 50, 0);
         this.textScroll += 2;
         if (this.textScroll > titleWidth) {
            this.textScroll = -20;
         }
      } else {
         graphics.drawString(this.raceList[this.selectedRace].name, 120, 50, 17);
      }

      graphics.setClip(0, 0, 240, 320);
      y += 27;
      graphics.setColor(0);

      // Rows run from firstIndex through firstIndex + pageSize inclusive. Index pageLines.length
      // is one extra row for the race remark, drawn red and right-aligned at x 210 (anchor 24 is
      // RIGHT | TOP).
      for(int index = this.firstIndex; index <= this.pageLines.length && index <= this.firstIndex + this.pageSize; ++index) {
         if (index == this.pageLines.length) {
            graphics.setColor(16711680);
            graphics.drawString(this.raceList[this.selectedRace].remark, 210, y, 24);
         } else {
            graphics.drawString(this.pageLines[index], 15, y, 0);
         }

         y += 22;
      }

      graphics.setClip(0, 0, 240, 320);
      this.drawScrollArrows(graphics, 79, y);
      AppState.buttonBar.setButtons((byte)15, (byte)-1, (byte)1);
   }

   /**
    * Table of race names and regions on 27-pixel rows, which matches the pageSize of 7 that
    * setScreen(10) computes.
    */
   private void drawRaceList(Graphics graphics) {
      int[] columns = new int[]{20, 135};
      int y = 15;
      this.drawMenuButton(graphics, 15, menuIds[2]);
      y += 35;
      if (this.raceList != null && this.raceList.length > 0) {
         Draw.drawLabel(graphics, "赛事名称", columns[0], 50, 80, 20, true);
         Draw.drawLabel(graphics, "举办地点", columns[1], 50, 80, 20, true);
         y += 35;

         for(int index = this.firstIndex; index < this.itemCount && index < this.firstIndex + this.pageSize; ++index) {
            if (index == this.selectedRace) {
               graphics.setColor(15583560);
            } else {
               graphics.setColor(16777215);
            }

            graphics.fillRoundRect(10, y - 2, 220, 22, 8, 8);
            graphics.setColor(0);
            // Names are clipped to 100 pixels. Only the selected row scrolls, and a name that fits
            // resets textScroll to 0.
            graphics.setClip(columns[0], y, 100, 22);
            if (index == this.selectedRace) {
               int nameWidth = GameConfig.font.stringWidth(this.raceList[index].name);
               graphics.drawString(this.raceList[index].name, columns[0] - this.textScroll, y, 0);
               if (100 < nameWidth) {
                  this.textScroll += 2;
                  if (this.textScroll > nameWidth) {
                     this.textScroll = -20;
                  }
               } else {
                  this.textScroll = 0;
               }
            } else {
               graphics.drawString(this.raceList[index].name, columns[0], y, 0);
            }

            graphics.setClip(0, 0, 240, 320);
            // An empty region field means the race is open nationwide.
            if (this.raceList[index].region.length() == 0) {
               graphics.drawString("全国", columns[1], y, 0);
            } else {
               graphics.drawString(this.raceList[index].region, columns[1], y, 0);
            }

            y += 27;
         }

         this.drawScrollArrows(graphics, 77, y);
         AppState.buttonBar.setButtons((byte)17, (byte)-1, (byte)1);
      } else {
         graphics.setColor(0);
         graphics.drawString("暂无赛事消息", 240 - GameConfig.font.stringWidth("暂无赛事消息") >> 1, 80, 0);
         AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)1);
      }

   }

   /**
    * Four-column online ranking. The player's own row is highlighted by matching userId, and
    * setScreen(5) has already scrolled to it.
    */
   private void drawRankList(Graphics graphics) {
      int[] columns = new int[]{15, 70, 130, 185};
      int y = 15;
      this.drawMenuButton(graphics, 15, menuIds[1]);
      if (this.itemCount == 0) {
         graphics.setColor(0);
         graphics.drawString("暂无排行榜数据", 120, 160, 17);
         AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)1);
      } else {
         y += 35;
         Draw.drawLabel(graphics, "排名", columns[0], 50, 40, 20, true);
         Draw.drawLabel(graphics, "ID", columns[1], 50, 40, 20, true);
         Draw.drawLabel(graphics, "地址", columns[2], 50, 40, 20, true);
         Draw.drawLabel(graphics, "积分", columns[3], 50, 40, 20, true);
         y += 35;

         for(int index = this.firstIndex; index < this.itemCount && index < this.firstIndex + this.pageSize; ++index) {
            if (this.rankList[index].userId == this.player.userId) {
               graphics.setColor(15583560);
            } else {
               graphics.setColor(16777215);
            }

            graphics.fillRoundRect(10, y - 2, 220, 16, 8, 8);
            graphics.setColor(0);
            // The rank is written as two digits: index 4 shows "05" and index 11 shows "12".
            BitmapFont.getInstance().drawText(graphics, "" + (index + 1) / 10 + "" + (index + 1) % 10, columns[0], y);
            BitmapFont.getInstance().drawText(graphics, String.valueOf(this.rankList[index].userId), columns[1] - 15, y);
            // Addresses of 70 pixels or more scroll inside a 70-pixel clip. rankScroll is shared,
            // so each such row advances it by 2 per frame, and it restarts at -20 after passing
            // 84.
            if (BitmapFont.textWidth(this.rankList[index].address) >= 70) {
               graphics.setClip(columns[2] - 15, y, 70, 18);
               BitmapFont.getInstance().drawText(graphics, String.valueOf(this.rankList[index].address), columns[2] - 15 - this.rankScroll, y);
               graphics.setClip(0, 0, 240, 320);
               this.rankScroll += 2;
               if (this.rankScroll > 84) {
                  this.rankScroll = -20;
               }
            } else {
               BitmapFont.getInstance().drawText(graphics, this.rankList[index].address, columns[2] - 15, y);
            }

            BitmapFont.getInstance().drawText(graphics, String.valueOf(this.rankList[index].score), columns[3], y);
            y += 22;
         }

         this.drawScrollArrows(graphics, 77, y);
         AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)1);
      }

   }

   /**
    * Local record list drawn when no name is being entered. With no records it shows a notice and
    * offers only the exit button.
    */
   private void drawScoreList(Graphics graphics) {
      this.drawMenuButton(graphics, 15, menuIds[6]);
      if (this.scoreList.size() == 0) {
         graphics.drawString("您还没有积分记录", 120, 160, 17);
         AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)1);
      } else {
         int[] columns = new int[]{40, 150};
         Draw.drawLabel(graphics, "姓名", columns[0], 50, 40, 22, true);
         Draw.drawLabel(graphics, "分数", columns[1], 50, 40, 22, true);
         int y = 85;

         for(int index = this.firstIndex; index < this.itemCount && index < this.firstIndex + this.pageSize; ++index) {
            ItemRecord record = (ItemRecord)this.scoreList.elementAt(index);
            if (index == this.selectedRank) {
               graphics.setColor(15583560);
            } else {
               graphics.setColor(16777215);
            }

            graphics.fillRoundRect(15, y - 2, 210, 16, 18, 18);
            graphics.setColor(0);
            BitmapFont.getInstance().drawText(graphics, record.name, columns[0], y);
            BitmapFont.getInstance().drawText(graphics, record.count + "", columns[1], y);
            y += 22;
         }

         this.drawScrollArrows(graphics, 77, y);
         AppState.buttonBar.setButtons((byte)6, (byte)16, (byte)1);
      }

   }

   /**
    * The title scrolls the same way as on the race-detail screen but snaps back to 0 when it fits.
    */
   private void drawMailDetail(Graphics graphics) {
      this.drawMenuButton(graphics, 15, menuIds[4]);
      graphics.setColor(0);
      int y = 50;
      int titleWidth = GameConfig.font.stringWidth(this.currentMail.title);
      graphics.setClip(15, 0, 210, 320);
      if (210 < titleWidth) {
         graphics.drawString(this.currentMail.title, 15 - this.textScroll, 50, 0);
         this.textScroll += 2;
         if (this.textScroll > titleWidth) {
            this.textScroll = -20;
         }
      } else {
         graphics.drawString(this.currentMail.title, 120, 50, 17);
         this.textScroll = 0;
      }

      y += 27;
      graphics.setColor(0);

      // pageLines ends with the note that setScreen(4) appends, so the last index is drawn red and
      // right-aligned instead of as body text.
      for(int index = this.firstIndex; index < this.pageLines.length && index < this.firstIndex + this.pageSize; ++index) {
         if (index == this.pageLines.length - 1) {
            graphics.setColor(16711680);
            graphics.drawString(this.currentMail.note, 210, y, 24);
         } else {
            graphics.drawString(this.pageLines[index], 15, y, 0);
         }

         y += 22;
      }

      graphics.setClip(0, 0, 240, 320);
      this.drawScrollArrows(graphics, 79, y);
      // The popup, when open, is drawn over the text and swaps the button set.
      if (this.detailMenu.isActive()) {
         this.detailMenu.paint(graphics);
         AppState.buttonBar.setButtons((byte)0, (byte)-1, (byte)7);
      } else {
         AppState.buttonBar.setButtons((byte)2, (byte)-1, (byte)1);
      }

   }

   /**
    * Six buttons (indexes 0 to 5) stacked 45 pixels apart from y 18, at alternating x values from
    * columnX. The selected one is orange and drops 3 pixels when tick % 8 is 5, 6 or 7, so it
    * bounces.
    */
   private void drawMainMenu(Graphics graphics) {
      int bounce = 0;
      if (this.tick % 8 > 4) {
         bounce = 3;
      }

      int y = 18;

      for(int index = 0; index <= 5; ++index) {
         int x = this.columnX[index % 2];
         if (index == this.menuIndex) {
            graphics.setColor(14597888);
            graphics.fillRoundRect(x, y + bounce, 120, 30, 8, 8);
            graphics.setColor(0);
            graphics.drawString(this.menuLabels[index], x + 60, y + bounce + 3, 17);
         } else {
            graphics.setColor(16777215);
            graphics.fillRoundRect(x, y, 120, 30, 8, 8);
            graphics.setColor(0);
            graphics.drawString(this.menuLabels[index], x + 60, y + 3, 17);
         }

         y += 45;
      }

      AppState.buttonBar.setButtons((byte)0, (byte)-1, (byte)1);
   }

   /**
    * Shows rulesText, split at '|' by setScreen(6), starting at y 65.
    */
   private void drawAbout(Graphics graphics) {
      int y = 15;
      this.drawMenuButton(graphics, 15, menuIds[5]);
      graphics.setColor(0);
      y += 50;

      for(int index = this.firstIndex; index < this.pageLines.length && index < this.firstIndex + this.pageSize; ++index) {
         graphics.drawString(this.pageLines[index], 15, y, 0);
         y += 22;
      }

      graphics.setClip(0, 0, 240, 320);
      this.drawScrollArrows(graphics, 60, y);
      AppState.buttonBar.setButtons((byte)-1, (byte)-1, (byte)1);
   }

   /**
    * Keys of the about screen: -7 returns to the previous screen, and -2 or -1 move the page by
    * one row when the page can scroll that way.
    */
   private void handleScrollKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.restoreScreen();
         break;
      case -2:
         if (this.canScrollDown()) {
            ++this.firstIndex;
            return;
         }
         break;
      case -1:
         if (this.canScrollUp()) {
            --this.firstIndex;
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Replaces the whole store: it deletes it, then writes the list size and at most the first 10
    * name and count pairs as UTF and int. loadScores reads the same layout and also stops after 10
    * entries. Any exception is only printed.
    */
   private void saveScores() {
      try {
         SaveStore.deleteStore("gardenWar_record");
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(this.scoreList.size());
         if (this.scoreList.size() > 0) {
            for(int index = 0; index < this.scoreList.size() && index <= 9; ++index) {
               ItemRecord record = (ItemRecord)this.scoreList.elementAt(index);
               out.writeUTF(record.name);
               out.writeInt(record.count);
            }
         }

         SaveStore.saveRecord("gardenWar_record", bytes.toByteArray());
         bytes.close();
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sorts in place into descending count order and returns the same Vector. For each position i,
    * every later record with a higher count is swapped into i at once. Example with counts 3, 7,
    * 5: i=0 swaps in 7, giving 7, 3, 5; i=1 swaps in 5, giving 7, 5, 3. selectedRank ends as the
    * last index whose count equals finalScore.
    */
   private Vector sortScores(Vector scores) {
      ItemRecord[] records = new ItemRecord[scores.size()];
      scores.copyInto(records);
      scores.removeAllElements();

      for(int i = 0; i < records.length - 1; ++i) {
         int best = i;

         for(int j = i + 1; j < records.length; ++j) {
            if (records[j].count > records[i].count) {
               best = j;
            }

            if (i != best) {
               ItemRecord swap = records[i].copy();
               records[i] = records[best].copy();
               records[best] = swap.copy();
               best = i;
            }
         }
      }

      for(int i = 0; i < records.length; ++i) {
         if (records[i].count == finalScore) {
            this.selectedRank = i;
         }

         scores.addElement(records[i]);
      }

      return scores;
   }

   /**
    * Reads the local list, then offers finalScore as a new entry. A list of 10 rejects the score
    * only when the lowest entry is strictly higher. Otherwise the lowest entry is dropped, so a
    * score tied with it still gets in. The new entry starts as AAA, selectedRank points at it
    * after sorting, and the name editor is reset.
    */
   private void loadScores() {
      this.scoreList = new Vector();
      if (SaveStore.hasStore("gardenWar_record")) {
         try {
            byte[] data = SaveStore.loadRecord("gardenWar_record", 1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            int count;
            // A stored count of 0 or less leaves the list empty.
            if ((count = in.readInt()) > 0) {
               this.scoreList.removeAllElements();

               for(int index = 0; index < count && index <= 9; ++index) {
                  // Each record gets its position index + 1, counting from 1.
                  ItemRecord record = new ItemRecord(index + 1, in.readUTF(), in.readInt());
                  this.scoreList.addElement(record);
               }
            } else {
               this.scoreList.removeAllElements();
            }

            in.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (finalScore != 0) {
         // size - 1 >= 9 means the list already has 10 or more entries.
         if (this.scoreList.size() - 1 >= 9) {
            ItemRecord last = (ItemRecord)this.scoreList.elementAt(this.scoreList.size() - 1);
            if (last.count > finalScore) {
               this.dialog.show("您的分数为" + finalScore + ",未能进入排行榜，还需继续努力！", 0, null);
               // Returning here leaves selectedRank at -1, so no name entry starts.
               return;
            }

            this.scoreList.removeElementAt(this.scoreList.size() - 1);
         }

         ItemRecord record = new ItemRecord();
         record.name = "AAA";
         record.count = finalScore;
         this.scoreList.addElement(record);
         this.sortScores(this.scoreList);
         this.currentChar = 'A';
         this.charIndex = 0;
         this.nameBuffer = new StringBuffer("AAA");
         this.dialog.show("恭喜您进入排行榜第" + (this.selectedRank + 1) + "名，您获得的分数为" + finalScore + "。请留下英雄大名！", 0, null);
      }

   }

   /**
    * Drops the references this screen holds. If the page loader is busy it is woken with notify,
    * then it is stopped and cancelled.
    */
   public final void release() {
      this.raceState = null;
      this.detailMenu = null;
      this.mailMenu = null;
      if (this.mailbox != null) {
         this.mailbox.release();
         this.mailbox = null;
      }

      this.pageLines = null;
      this.currentMail = null;
      this.dialog = null;
      if (this.pageLoader != null) {
         PageLoader loader;
         if ((loader = this.pageLoader).busy) {
            // notify needs the loader's monitor, hence the synchronized block.
            synchronized (loader) {
               loader.notify();
            }
         }

         loader.running = false;
         loader.cancel();
         this.pageLoader = null;
      }

      if (this.raceList != null) {
         for(int index = 0; index < this.raceList.length; ++index) {
            this.raceList[index] = null;
         }

         this.raceList = null;
      }

      if (this.mails != null) {
         this.mails.removeAllElements();
         this.mails = null;
      }

      this.player = null;
      this.netController = null;
      this.scoreList = null;
      this.rankList = null;
      if (this.registerScreen != null) {
         RegionPicker picker;
         (picker = this.registerScreen).hintLines = null;
         picker.cityList = null;
         picker.provinceList = null;
         this.registerScreen = null;
      }

      this.raceInfoScreen = null;
      this.menuLabels = null;
      BitmapFont.release();
   }

   /**
    * Builds mails from every record of the net-data store and counts unread ones into unreadCount.
    * The reads must keep their order: a 2-byte recordId, title, content, link and note strings,
    * the read flag, then a 4-byte type and a 4-byte raceId.
    */
   private void loadMails() {
      RmsStore store = new RmsStore(AppState.netdataGateway);
      byte[][] records = store.getAllRecords();

      for(int index = 0; index < records.length; ++index) {
         MailItem mail = new MailItem(index);
         // Records are walked from the last one to the first, so the last stored record comes
         // first in mails.
         byte[] data = records[records.length - 1 - index];
         ByteReader reader = new ByteReader(data);
         // recordId is the store position that setScreen(4) rewrites and deleteMail removes.
         mail.recordId = reader.readInt(2);
         mail.title = reader.readString();
         mail.content = reader.readString();
         mail.link = reader.readString();
         mail.note = reader.readString();
         mail.read = reader.readBoolean();
         mail.type = reader.readInt(4);
         mail.raceId = reader.readInt(4);
         this.mails.addElement(mail);
         if (!mail.read) {
            ++this.unreadCount;
         }
      }

   }

   /**
    * Starts phone binding by SMS.
    */
   public final void bindPhone() {
      // With no SMS number yet, request 8 fetches it first. The reply handler stores it and calls
      // sendBindSms, so both paths end in one send.
      if (AppState.smsNumber.length() == 0) {
         this.netController.sendRequest(8);
      } else {
         this.sendBindSms();
      }
   }

   /**
    * Called by the SMS sender, since sendBindSms registers this screen as its listener. It
    * replaces the sending dialog with the outcome.
    */
   public final void onSmsResult(boolean success) {
      if (success) {
         this.dialog.show("短信发送成功！|系统将会以邮件方式通知您是否绑定成功！", 0, null);
         return;
      }

      this.dialog.show("短信发送失败！", 0, null);
   }

   /**
    * Draws the 100x30 title button centered on x 120 at the given y.
    */
   public final void drawMenuButton(Graphics graphics, int y, int labelIndex) {
      graphics.setColor(16777215);
      graphics.fillRoundRect(70, y, 100, 30, 12, 12);
      graphics.setColor(0);
      // drawn twice, one pixel apart, for a bold look
      graphics.drawString(this.menuLabels[labelIndex], 120, y + 3, 17);
      graphics.drawString(this.menuLabels[labelIndex], 121, y + 3, 17);
   }

   /**
    * Routes one key press and returns true once running is false. A running connection swallows
    * every key, and -7 cancels it. An active dialog takes the key next, and only then does the
    * current screen see it.
    */
   public final boolean handleKey(int keyCode) {
      if (AppState.connecting) {
         if (keyCode == -7) {
            this.dialog.active = false;
            if (this.pageLoader != null) {
               this.pageLoader.cancel();
            }

            AppState.connecting = false;
         }

         return false;
      }

      if (this.dialog != null && this.dialog.active) {
         MessageBox box = this.dialog;
         if (box.active) {
            // Type 0 closes on any key. Type 1 passes the key to its callback and closes itself
            // only when there is no callback. Other types stay open here.
            if (box.settings.type == 0) {
               box.active = false;
            } else if (box.settings.type == 1) {
               if (box.settings.callback == null) {
                  box.active = false;
               } else {
                  box.settings.callback.handleKey(keyCode);
               }
            }

            // A queued dialog, such as the binding offer set by onUploadResult, replaces the one
            // just handled.
            if (box.hasPending) {
               box.show(box.pending.text, box.pending.type, box.pending.callback);
               box.hasPending = false;
            }
         }

         return false;
      }

      switch(this.screenState) {
      case 0:
         if (this.selectedRank != -1) {
            // entering a name for a new local record
            if (keyCode == -2) {
               // Down steps through A to Z, then a to z, and wraps: 'Z' goes to 'a' and 'z' goes
               // back to 'A'.
               if (this.currentChar >= 'A' && this.currentChar < 'Z' || this.currentChar >= 'a' && this.currentChar < 'z') {
                  ++this.currentChar;
               } else if (this.currentChar == 'Z') {
                  this.currentChar = 'a';
               } else if (this.currentChar == 'z') {
                  this.currentChar = 'A';
               }

               this.updateNameChar();
               break;
            }

            if (keyCode == -1) {
               // Up runs the same cycle in reverse: 'a' goes to 'Z' and 'A' goes to 'z'.
               if (this.currentChar > 'A' && this.currentChar <= 'Z' || this.currentChar > 'a' && this.currentChar <= 'z') {
                  --this.currentChar;
               } else if (this.currentChar == 'a') {
                  this.currentChar = 'Z';
               } else if (this.currentChar == 'A') {
                  this.currentChar = 'z';
               }

               this.updateNameChar();
               break;
            }

            if (keyCode == -4) {
               // The cursor stays within the three letters 0..2 of nameBuffer, and moving loads
               // that letter into currentChar.
               if (this.charIndex < 2) {
                  ++this.charIndex;
                  this.currentChar = this.nameBuffer.charAt(this.charIndex);
               }
               break;
            }

            if (keyCode == -3) {
               if (this.charIndex > 0) {
                  --this.charIndex;
                  this.currentChar = this.nameBuffer.charAt(this.charIndex);
               }
               break;
            }

            // Exit during name entry quits without saving the new name.
            if (keyCode == -7) {
               this.running = false;
               break;
            }

            // Confirm saves the list with the new name and leaves name entry.
            if (keyCode == -5) {
               this.saveScores();
               this.selectedRank = -1;
            }
            break;
         }

         // With no records, only exit works.
         if (this.scoreList.size() == 0) {
            if (keyCode == -7) {
               this.running = false;
            }
            break;
         }

         switch(keyCode) {
         case -11:
         case -7:
            this.running = false;
            break;
         case -6:
            // userId -1 means no id has been assigned yet. Key -6 then opens region picking in
            // registering mode instead of sending request 0.
            if (this.player.userId == -1) {
               this.needBind = true;
            } else {
               this.needBind = false;
            }

            if (this.needBind) {
               if (this.registerScreen == null) {
                  this.registerScreen = new RegionPicker(this);
               }

               this.registerScreen.setRegistering(true);
               this.setScreen((byte)2);
               break;
            }

            this.netController.sendRequest(0);
            break;
         case -5:
            // With no id assigned, -5 sends request 1 instead of opening the menu.
            if (this.player.userId == -1) {
               this.netController.sendRequest(1);
               break;
            }

            // KeepAliveThread is started at most once, because keepAliveStarted is never cleared in this
            // class.
            if (!this.keepAliveStarted) {
               this.keepAliveStarted = true;
               new KeepAliveThread(this).start();
            }

            // The main menu always opens on its first row.
            this.menuIndex = 0;
            this.setScreen((byte)1);
            break;
         case -2:
         // 56 and 50 are the 8 and 2 number keys, so the keypad scrolls too.
         case 56:
            if (this.canScrollDown()) {
               ++this.firstIndex;
            }
            break;
         case -1:
         case 50:
            if (this.canScrollUp()) {
               --this.firstIndex;
            }
            break;
         default:
            break;
         }
         break;
      case 1:
         switch(keyCode) {
         case -11:
         case -7:
            this.setScreen((byte)0);
            break;
         case -6:
         case -5:
            // Menu rows map to request 6 for row 0, request 1 for row 1, request 4 for row 2 and
            // request 3 for row 3. handleServerMessage treats those commands as profile, ranking,
            // race list and own race. Row 4 opens the mailbox and row 5 the about text.
            if (this.menuIndex == menuIds[0]) {
               this.netController.sendRequest(6);
               break;
            }

            if (this.menuIndex == menuIds[1]) {
               this.netController.sendRequest(1);
               break;
            }

            if (this.menuIndex == menuIds[2]) {
               this.netController.sendRequest(4);
               break;
            }

            if (this.menuIndex == menuIds[3]) {
               this.netController.sendRequest(3);
               break;
            }

            if (this.menuIndex == menuIds[4]) {
               this.setScreen((byte)7);
               break;
            }

            if (this.menuIndex == menuIds[5]) {
               this.setScreen((byte)6);
            }
            break;
         case -2:
            // The selection wraps between 0 and 5.
            ++this.menuIndex;
            if (this.menuIndex > 5) {
               this.menuIndex = 0;
            }
            break;
         case -1:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 5;
            }
            break;
         default:
            break;
         }
         break;
      case 2: {
         RegionPicker picker = this.registerScreen;
         // An open list takes all keys until it closes.
         if (picker.provinceList.isExpanded()) {
            int index = picker.provinceList.handleKey(keyCode);
            // A new province is applied on a confirm key (-5 or -6), and it reloads the city
            // list. Other keys just move within the open list.
            if (picker.provinceIndex != index && (keyCode == -5 || keyCode == -6)) {
               picker.provinceIndex = index;
               picker.cityList.setItems(picker.cityNames[picker.provinceIndex]);
            }
            break;
         }

         if (picker.cityList.isExpanded()) {
            picker.cityList.handleKey(keyCode);
            break;
         }

         switch(keyCode) {
         case -11:
         case -7:
            if (picker.registering) {
               picker.context.setScreen((byte)0);
               break;
            }

            picker.context.restoreScreen();
            break;
         case -6:
            // -6 copies the chosen province and city into the player, then sends request 0 while
            // registering or request 7 otherwise. The command 7 reply writes the player to the
            // store.
            picker.provinceIndex = picker.provinceList.getSelectedIndex();
            picker.cityIndex = picker.cityList.getSelectedIndex();
            picker.context.player.province = picker.provinceNames[picker.provinceIndex];
            picker.context.player.city = picker.cityNames[picker.provinceIndex][picker.cityIndex];
            if (picker.registering) {
               picker.context.netController.sendRequest(0);
               break;
            }

            picker.context.netController.sendRequest(7);
            break;
         case -5:
            // -5 opens the province list on row 0, the city list on row 1, or starts binding on
            // row 2.
            if (picker.selectedRow == 0) {
               picker.provinceList.expand(true);
               break;
            }

            if (picker.selectedRow == 1) {
               picker.cityList.expand(true);
               break;
            }

            if (picker.selectedRow == 2) {
               picker.context.bindPhone();
            }
            break;
         case -2:
         case 56:
            ++picker.selectedRow;
            // The selection wraps between 0 and maxRow.
            if (picker.selectedRow > picker.maxRow) {
               picker.selectedRow = 0;
            }
            break;
         case -1:
         case 50:
            --picker.selectedRow;
            if (picker.selectedRow < 0) {
               picker.selectedRow = picker.maxRow;
            }
            break;
         default:
            break;
         }
         break;
      }
      case 4:
         if (this.detailMenu.isActive()) {
            int action;
            if ((action = this.detailMenu.handleKey(keyCode)) != -1) {
               // Code 4 joins the race named in the mail without sendRequest. It sets
               // currentCommand to 2, the number handleServerMessage uses for signup results, sets
               // connecting, and sends the JoinRace URL with operating=1 through pageLoader.
               if (this.detailMenuCodes[action] == 4) {
                  ServerRequester requester = this.netController;
                  // When network use was denied, only the message is shown and nothing is sent.
                  if (AppState.networkDenied) {
                     requester.game.dialog.show("您取消了联网或者没有选择联网方式，请重新进入程序，允许联网并正确选择联网方式后尝试！");
                     break;
                  }

                  AppState.currentCommand = 2;
                  AppState.connecting = true;
                  requester.game.dialog.show("正在连接...");
                  StringBuffer url;
                  (url = ServerRequester.buildUrl("http://race.example:5012/JoinRace.aspx", 2)).append("&userid=").append(requester.game.player.userId);
                  url.append("&raceId=").append(requester.game.currentMail.raceId);
                  url.append("&operating=").append(1);
                  url.append("&score=").append(requester.game.player.score);
                  requester.game.pageLoader.request(url.toString());
                  break;
               }

               if (this.detailMenuCodes[action] == 2) {
                  this.host.openLink(this.currentMail.link, false);
                  break;
               }

               if (this.detailMenuCodes[action] == 0) {
                  // Deletion waits for ContinueListener to receive the answer to the confirmation.
                  ContinueListener listener = new ContinueListener(this);
                  this.dialog.show("确定删除？", 1, listener);
               }
            }
            break;
         }

         switch(keyCode) {
         case -7:
            this.restoreScreen();
            break;
         case -6:
            this.detailMenu.setActive(true);
            break;
         case -5:
            // -5 opens the link only when the mail has a non-empty one.
            if (this.currentMail.link != null && this.currentMail.link.length() > 0) {
               this.host.openLink(this.currentMail.link, false);
            }
            break;
         case -2:
            if (this.canScrollDown()) {
               ++this.firstIndex;
            }
            break;
         case -1:
            if (this.canScrollUp()) {
               --this.firstIndex;
            }
            break;
         default:
            break;
         }
         break;
      case 5:
         this.handleScoreKey(keyCode);
         break;
      case 6:
         this.handleScrollKey(keyCode);
         break;
      case 7:
         this.handleMailListKey(keyCode);
         break;
      case 8:
      case 12:
         this.raceInfoScreen.onKey(keyCode);
         break;
      case 9:
         this.handleRaceDetailKey(keyCode);
         break;
      case 10:
         this.handleRaceListKey(keyCode);
         break;
      default:
         break;
      }

      if (!this.running) {
         return true;
      }

      return false;
   }

   /**
    * Moves the selection through raceList and drags firstIndex along so it stays visible. With
    * pageSize 7, stepping from index 6 to 7 moves firstIndex from 0 to 1. Each move restarts the
    * name ticker.
    */
   private void handleRaceListKey(int keyCode) {
      if (this.raceList != null && this.raceList.length > 0) {
         if (keyCode == -2) {
            if (this.selectedRace < this.raceList.length - 1) {
               ++this.selectedRace;
               if (this.selectedRace - this.firstIndex >= this.pageSize) {
                  ++this.firstIndex;
               }
            }

            this.textScroll = 0;
            return;
         }

         if (keyCode == -1) {
            if (this.selectedRace > 0) {
               --this.selectedRace;
               if (this.selectedRace < this.firstIndex) {
                  --this.firstIndex;
               }
            }

            this.textScroll = 0;
            return;
         }

         if (keyCode == -7) {
            this.setScreen((byte)1);
            return;
         }

         // Both confirm keys open the selected race's details.
         if (keyCode == -6 || keyCode == -5) {
            this.setScreen((byte)9);
         }
      } else if (keyCode == -7) {
         this.setScreen((byte)1);
      }
   }

   /**
    * While the popup is open it takes the keys. Otherwise -7 goes back to the main menu by setting
    * screenState directly, which leaves previousScreen and the paging fields as they are.
    */
   private void handleMailListKey(int keyCode) {
      if (this.mailMenu.isActive()) {
         int action;
         if ((action = this.mailMenu.handleKey(keyCode)) == -1) {
            return;
         }

         if (this.mailMenuCodes[action] == 3) {
            if (this.mailbox.totalCount > 0) {
               this.setScreen((byte)4);
               return;
            }
         } else {
            if (this.mailMenuCodes[action] == 0) {
               // deleteMail works on currentMail, so it is set to the selected item before
               // confirming.
               this.currentMail = this.mailbox.getSelectedItem();
               ConfirmListener listener = new ConfirmListener(this);
               this.dialog.show("确定删除？", 1, listener);
               return;
            }

            if (this.mailMenuCodes[action] == 1) {
               // Deleting all mail waits for ResetDataListener to receive the answer.
               ResetDataListener listener = new ResetDataListener(this);
               this.dialog.show("全部删除？", 1, listener);
            }
         }

         return;
      }

      switch(keyCode) {
      case -11:
      case -7:
         this.screenState = 1;
         return;
      case -6:
         if (this.mailbox.totalCount > 0) {
            this.mailMenu.setActive(true);
            return;
         }
         break;
      case -5:
         if (this.mailbox.totalCount > 0) {
            this.setScreen((byte)4);
         }
         break;
      case -2:
      case -1: {
         MailList box = this.mailbox;
         switch(keyCode) {
         case -2:
            if (box.totalCount != 0 && box.selectedIndex < box.totalCount - 1) {
               // The window scrolls when the selection would pass its last visible row. With
               // scrollOffset 0 and visibleCount 5, moving from 4 to 5 makes scrollOffset 1.
               if (box.selectedIndex + 1 == box.scrollOffset + box.visibleCount) {
                  ++box.scrollOffset;
               }

               ++box.selectedIndex;
            }
            break;
         case -1:
            box.moveUp();
            return;
         default:
            break;
         }

         return;
      }
      default:
         break;
      }
   }

   /**
    * -7 returns to the race list. Confirm checks the region and then sends request 2 to sign up.
    * Up and down scroll the description.
    */
   private void handleRaceDetailKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.setScreen((byte)10);
         return;
      case -6:
      case -5:
         // a race held in a named region is open only to players from that province or city
         if (this.raceList[this.selectedRace].region.length() != 0 && !this.player.city.equals(this.raceList[this.selectedRace].region) && !this.player.province.equals(this.raceList[this.selectedRace].region)) {
            this.dialog.show("您不属于该地区，不能参加该地区赛事！", 0, null);
            return;
         }

         // Request 2's reply is reported under command 2 in handleServerMessage.
         this.netController.sendRequest(2);
         break;
      case -2:
         if (this.canScrollDown()) {
            ++this.firstIndex;
            return;
         }
         break;
      case -1:
         if (this.canScrollUp()) {
            --this.firstIndex;
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Builds the data a screen needs, then recomputes scrollable, resets firstIndex and tick, and
    * records the old screen in previousScreen. Screens 1, 7, 8 and 12 leave pageSize and itemCount
    * as the previous screen set them. Most pages use 22-pixel rows: (320 - 30 - 83) / 22 = 9.
    */
   public final void setScreen(byte screen) {
      if (screen == 6) {
         // The about text is split at '|' and wrapped to 210 pixels.
         this.pageLines = Draw.wrapText(this.rulesText, GameConfig.font, '|', 210);
         this.pageSize = (320 - this.topMargin - this.bottomMargin) / 22;
         this.itemCount = this.pageLines.length;
      } else if (screen != 1) {
         if (screen == 0) {
            this.pageSize = (320 - this.topMargin - this.bottomMargin) / 22;
            this.itemCount = this.scoreList.size();
         } else if (screen == 5) {
            this.pageSize = (320 - this.topMargin - this.bottomMargin) / 22;
            this.itemCount = this.rankList.length;
            this.rankScroll = 0;
         } else if (screen == 4) {
            this.pageSize = (320 - this.topMargin - this.bottomMargin) / 22;
            this.currentMail = this.mailbox.getSelectedItem();
            // Popup codes for the mail: 2 (open link) when it has a link, 4 (join race) when its
            // type is 2, and always 0 (delete) last. A linked race mail gets {2, 4, 0}.
            byte[] codes = new byte[]{0};
            if (this.currentMail.link != null && this.currentMail.link.length() != 0) {
               if (this.currentMail.type == 2) {
                  codes = new byte[]{2, 4, 0};
               } else {
                  codes = new byte[]{2, 0};
               }
            } else if (this.currentMail.link == null || this.currentMail.link.length() == 0) {
               if (this.currentMail.type == 2) {
                  codes = new byte[]{4, 0};
               } else {
                  codes = new byte[]{0};
               }
            }

            this.detailMenuCodes = codes;
            this.detailMenu = new ListMenu2(this.detailMenuCodes);
            // The first opening marks the mail read, and the write below stores the flag in its
            // record.
            if (!this.currentMail.read) {
               this.currentMail.read = true;
               --this.unreadCount;
            }

            new RmsStore(AppState.netdataGateway).setRecord(this.currentMail.recordId, this.currentMail.toBytes());
            String[] lines = Draw.wrapText(this.currentMail.content, GameConfig.font, '\n', 210);
            // The note is appended as one extra last line, which drawMailDetail draws in red.
            this.pageLines = new String[lines.length + 1];
            System.arraycopy(lines, 0, this.pageLines, 0, lines.length);
            this.pageLines[lines.length] = this.currentMail.note;
            this.itemCount = this.pageLines.length;
         } else if (screen == 9) {
            this.pageSize = (320 - this.topMargin - this.bottomMargin) / 22;
            this.pageLines = Draw.wrapText(this.raceList[this.selectedRace].description, GameConfig.font, '\n', 210);
            this.itemCount = this.pageLines.length;
         } else if (screen == 7) {
            int[] bounds = new int[]{15, 45, 210, 230};
            MailList box = this.mailbox;
            Vector mails = this.mails;
            if (mails != null && mails.size() != 0) {
               box.bounds = new int[]{bounds[0], bounds[1], bounds[2], bounds[3]};
               box.items = new MailItem[mails.size()];
               mails.copyInto(box.items);
               box.totalCount = box.items.length;
               // fitting is how many rows of itemHeight fit in 230 pixels, and visibleCount is the
               // smaller of that and totalCount. An itemHeight of 30 would give 7.
               int fitting = bounds[3] / box.itemHeight;
               System.out.println("m_nTotalCount=" + box.totalCount);
               box.visibleCount = box.totalCount > fitting ? fitting : box.totalCount;
               box.scrollOffset = 0;
               box.selectedIndex = 0;
            } else {
               box.totalCount = 0;
            }

            this.mailMenuCodes = new byte[]{3, 0, 1};
            this.mailMenu = new ListMenu2(this.mailMenuCodes);
         } else if (screen != 8 && screen != 12) {
            if (screen == 10) {
               // Race rows are 27 pixels tall: 207 / 27 = 7.
               this.pageSize = (320 - this.topMargin - this.bottomMargin) / 27;
               this.itemCount = this.raceList.length;
               this.selectedRace = 0;
            }
         } else {
            // The helper is made once and reused.
            if (this.raceInfoScreen == null) {
               this.raceInfoScreen = new MenuKeys(this);
            }

            MenuKeys info = this.raceInfoScreen;
            if (info.owner.raceState.raceName.length() != 0) {
               // The leading spaces indent the first line, and '|' splits raceName from description for
               // wrapping.
               String[] lines = Draw.wrapText("   " + info.owner.raceState.raceName + "|" + info.owner.raceState.description, GameConfig.font, '|', info.bounds[2]);
               info.labels = new String[lines.length + 3];
               System.arraycopy(lines, 0, info.labels, 0, lines.length);
               info.labels[lines.length] = "举办时间：" + info.owner.raceState.startTime;
               info.labels[lines.length + 1] = "结束时间：" + info.owner.raceState.endTime;
               info.labels[lines.length + 2] = info.owner.raceState.province;
               // A ticker is made when the text is taller than the box. Each label takes 20
               // pixels, so 8 labels need 160.
               if (info.labels.length * 20 > info.bounds[3]) {
                  info.ticker = new Counter(0, 20 * info.labels.length, 2);
               } else {
                  info.ticker = null;
               }
            } else {
               info.labels = null;
            }
         }
      }

      // Example: 9 rows per page and 12 items make the page scrollable.
      this.scrollable = this.pageSize < this.itemCount;
      this.firstIndex = 0;
      this.tick = 0;
      if (screen == 5) {
         // scroll so that the player's own entry is visible
         int myRank = this.findMyRank();
         if (this.scrollable && myRank >= this.pageSize) {
            // The player's row becomes the last one visible. With pageSize 9 and myRank 12,
            // firstIndex 4 shows rows 4 to 12.
            this.firstIndex = myRank - this.pageSize + 1;
         }
      } else if (screen == 0 && this.scrollable && this.selectedRank >= this.pageSize) {
         // Name entry does not scroll, so the new entry's row is made the last one visible.
         this.firstIndex = this.selectedRank - this.pageSize + 1;
      }

      this.previousScreen = this.screenState;
      this.screenState = screen;
   }

   /**
    * Returns the index of the player's userId in rankList, or 0 when it is absent or the list is
    * null, which leaves the ranking at its top.
    */
   private int findMyRank() {
      if (this.rankList == null) {
         return 0;
      } else {
         for(int index = 0; index < this.rankList.length; ++index) {
            if (this.rankList[index].userId == this.player.userId) {
               return index;
            }
         }

         return 0;
      }
   }

   /**
    * Switches back to previousScreen without rebuilding it, so firstIndex, pageSize and pageLines
    * stay as the current screen set them. previousScreen itself is not changed.
    */
   public final void restoreScreen() {
      this.screenState = this.previousScreen;
   }

   /**
    * Writes currentChar into nameBuffer at charIndex and copies the name into the selected record,
    * so the next paint shows the edit.
    */
   private void updateNameChar() {
      ItemRecord record = (ItemRecord)this.scoreList.elementAt(this.selectedRank);
      char[] chars;
      (chars = this.nameBuffer.toString().toCharArray())[this.charIndex] = this.currentChar;
      this.nameBuffer = new StringBuffer().append(chars, 0, chars.length);
      record.name = this.nameBuffer.toString();
   }

   /**
    * Ranking-screen keys. On exit, when command 1 is current, it goes back to the previous screen,
    * and rebuilds it with setScreen(0) when that screen was the local list. In every other case,
    * exit opens the local list.
    */
   private void handleScoreKey(int keyCode) {
      switch(keyCode) {
      case -11:
      case -7:
         if (AppState.currentCommand == 1) {
            if (this.previousScreen == 0) {
               this.setScreen((byte)0);
               return;
            }

            this.restoreScreen();
            return;
         }

         this.setScreen((byte)0);
         return;
      case -2:
         if (this.canScrollDown()) {
            ++this.firstIndex;
         }
         break;
      case -1:
         if (this.canScrollUp()) {
            --this.firstIndex;
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Advances the counter read by drawScrollArrows and drawMainMenu.
    */
   public final void advanceTick() {
      ++this.tick;
   }

   /**
    * For command 5 it returns at once and leaves connecting and the dialog as they are. Any other
    * command clears connecting and reports the failure.
    */
   public final void onConnectFailed() {
      switch(AppState.currentCommand) {
      case 5:
         return;
      default:
         AppState.connecting = false;
         this.dialog.show("连接网络失败，请重试！", 0, null);
      }
   }

   /**
    * A rank no greater than rankList.length counts as a place on the list, and newId adds the
    * assigned id to the message. The player is then saved to record 2 of the IMSI store and the
    * ranking screen opens, so rankList must already be set.
    */
   public final void onUploadResult(boolean newId) {
      if (this.rank <= this.rankList.length) {
         if (newId) {
            this.dialog.show("上传成功，恭喜您获得排行榜第" + this.rank + "名，系统给您分配的id为：" + this.player.userId, 0, null);
         } else {
            this.dialog.show("上传成功，恭喜您获得排行榜第" + this.rank + "名", 0, null);
         }
      } else {
         this.dialog.show("您没能进入排行榜，请再接再厉。", 0, null);
      }

      if (this.needBind) {
         // queued so that it appears after the result message is closed
         DismissListener listener = new DismissListener(this);
         MessageBox box = this.dialog;
         String text = "为确保您能及时收到获奖信息，推荐您绑定手机号（可选）。|是否绑定？";
         // The pending holder is made on first use and then reused.
         if (box.pending == null) {
            box.pending = new DialogInfo(box);
         }

         box.pending.text = text;
         box.pending.type = 1;
         box.pending.callback = listener;
         box.hasPending = true;
      }

      new RmsStore(AppState.imsiGateway).setRecord(2, this.player.toBytes());
      this.setScreen((byte)5);
   }

   /**
    * Hides the dialog and opens the ranking screen.
    */
   public final void closeDialogToRank() {
      this.dialog.active = false;
      this.setScreen((byte)5);
   }

   /**
    * Sends one SMS to AppState.smsNumber through the shared SmsSender, with this screen as the
    * listener that receives onSmsResult. A live send thread gets the notice queued. Otherwise a
    * new thread is made and the notice is queued before the thread starts.
    */
   public final void sendBindSms() {
      if (SmsSender.instance == null) {
         SmsSender.instance = new SmsSender();
      }

      SmsSender sender = SmsSender.instance;
      Notice notice;
      (notice = new Notice(sender)).number = AppState.smsNumber;
      // The text is the server-supplied prefix followed by the user id, "_" and 5012.
      notice.text = AppState.smsPrefix + this.player.userId + "_" + 5012;
      sender.listener = this;
      Notice[] notices = new Notice[]{notice};
      if (sender.sendThread != null) {
         if (sender.sendThread.isAlive()) {
            sender.enqueue(notices);
            // handleKey does not close a type 2 dialog, and onSmsResult later replaces it.
            this.dialog.show("正在发送...", 2, null);
            return;
         }

         sender.sendThread = null;
      }

      sender.sendThread = new SmsSender2(sender);
      sender.enqueue(notices);
      sender.sendThread.start();
      this.dialog.show("正在发送...", 2, null);
   }

   /**
    * Hides the dialog and opens the race list.
    */
   public final void closeDialogToRaces() {
      this.dialog.active = false;
      this.setScreen((byte)10);
   }

   /**
    * Each reply starts with a 4-byte sequence number and a 4-byte command. It is acted on only
    * when the sequence matches AppState.sequenceId or while command 5 is current. Otherwise it is
    * ignored. connecting is cleared on every path out.
    */
   public final void handleServerMessage(ByteReader reader) {
      int sequence = reader.readInt(4);
      System.out.println(AppState.sequenceId + ":" + sequence);
      int command = reader.readInt(4);
      if (AppState.sequenceId == sequence || AppState.currentCommand == 5) {
         switch(command) {
         case 0:
            PacketParser.parseUploadResult(reader, this);
            break;
         case 1:
            PacketParser.parseRankList(reader, this);
            break;
         case 2: {
            // A 2-byte field is skipped before the 1-byte result code.
            reader.readInt(2);
            byte result = (byte)reader.readInt(1);
            // Result 1 means joined, 2 already in a race, 4 wrong region and 3 phone not bound.
            // Any other value is a failure.
            if (result == 1) {
               this.dialog.show("报名成功！", 0, null);
            } else if (result == 2) {
               this.dialog.show("您已经报名参加赛事了，同一时间只能参加一种比赛！", 0, null);
            } else if (result == 4) {
               this.dialog.show("您不属于该地区，不能参加该地区赛事！", 0, null);
            } else if (result == 3) {
               // Result 3 offers binding, and KeyHandler receives the answer.
               KeyHandler listener = new KeyHandler(this);
               this.dialog.show("您手机号没有绑定，不能报名。|是否绑定？", 1, listener);
            } else {
               this.dialog.show("报名失败！", 0, null);
            }
            break;
         }
         case 3:
            this.raceState = new UserProfile();
            // After the flag come a skipped number, raceName, description, a skipped string, province,
            // startTime and endTime. The reads must stay in this order.
            this.raceState.joined = reader.readInt(4) == 1;
            if (this.raceState.joined) {
               reader.readInt(4);
               this.raceState.raceName = reader.readString();
               this.raceState.description = reader.readString();
               reader.readString();
               this.raceState.province = reader.readString();
               this.raceState.startTime = reader.readString();
               this.raceState.endTime = reader.readString();
            }

            // The reply replaces the connecting dialog with the own-race screen.
            this.dialog.active = false;
            this.setScreen((byte)8);
            break;
         case 4:
            PacketParser.parseRaceList(reader, this);
            break;
         case 5:
            PacketParser.parseMessages(reader, this);
            break;
         case 6:
            // Profile reply: province, city, a 2-byte bound flag and the phone number, read in
            // that order.
            this.player.province = reader.readString();
            this.player.city = reader.readString();
            this.player.phoneBound = reader.readInt(2) == 1;
            this.player.phoneNum = reader.readString();
            if (this.registerScreen == null) {
               this.registerScreen = new RegionPicker(this);
            }

            this.registerScreen.setRegistering(false);
            this.dialog.active = false;
            this.setScreen((byte)2);
            break;
         case 7:
            // A 2-byte 1 confirms the profile save, which is then written to record 2.
            if (reader.readInt(2) == 1) {
               new RmsStore(AppState.imsiGateway).setRecord(2, this.player.toBytes());
               this.dialog.show("保存成功！", 0, null);
            } else {
               this.dialog.show("服务器正忙，请稍后在进行此操作！", 0, null);
            }
            break;
         case 8:
            // Once smsNumber is set, a later bindPhone goes straight to sendBindSms.
            AppState.smsNumber = reader.readString();
            AppState.smsPrefix = reader.readString();
            this.dialog.active = false;
            AppState.connecting = false;
            this.sendBindSms();
            break;
         default:
            break;
         }

         AppState.connecting = false;
      }

      AppState.connecting = false;
   }

   /**
    * Only logs the message.
    */
   public final void onNetworkMessage(String message) {
      System.out.println("联网信号：" + message);
   }

   /**
    * Both scroll checks are false on pages that fit, where scrollable is false.
    */
   private boolean canScrollUp() {
      if (this.scrollable && this.firstIndex > 0) {
         return true;
      }

      return false;
   }

   /**
    * Example with pageSize 9 and 12 items: firstIndex 2 passes (11 < 12) but 3 does not, so the
    * last window shows rows 3 to 11.
    */
   private boolean canScrollDown() {
      if (this.scrollable && this.pageSize + this.firstIndex < this.itemCount) {
         return true;
      }

      return false;
   }

   // accessor for the helper classes of this screen
   static boolean isRunning(GardenWarScreen3 screen) {
      return screen.running;
   }

   // removes the current mail from the list, the mailbox and the record store
   static void deleteMail(GardenWarScreen3 screen) {
      MailList box;
      if ((box = screen.mailbox).totalCount > 0) {
         // Shifts later items left over the selected one. With items a, b, c and b selected, this
         // gives a, c and a null last slot.
         for(int index = box.selectedIndex; index < box.totalCount - 1; ++index) {
            box.items[index] = box.items[index + 1];
         }

         box.items[box.totalCount - 1] = null;
         --box.totalCount;
         // Then the selection steps up one row, as the up key does.
         box.moveUp();
      }

      RmsStore mailStore = new RmsStore(AppState.netdataGateway);
      // unreadCount drops only for unread mail, because opening a mail already lowered it.
      if (!screen.currentMail.read) {
         --screen.unreadCount;
      }

      // The same MailItem object is held by mails, since copyInto copied references into the
      // mailbox.
      screen.mails.removeElement(screen.currentMail);
      int recordId = screen.currentMail.recordId;
      RecordStore store = null;

      try {
         try {
            (store = RecordStore.openRecordStore(mailStore.storeName, true)).deleteRecord(recordId);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } finally {
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }

      }

      // currentMail is null afterwards, so a later detail view needs setScreen(4) to pick a mail
      // again.
      screen.currentMail = null;
   }
}
