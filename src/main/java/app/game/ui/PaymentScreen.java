/*
 * Runs a payment screen drawn with MIDP Graphics. open stores the title and body, and setStage
 * chooses a step and rewraps the matching text into a line table. paintStage is called repeatedly
 * to draw the current step and react to Display.lastKey and Display.navKey. Step 0 shows the
 * scrollable fee text and on key -6 switches to the sending step 1 and calls
 * host.sendPaymentRequest; steps 2 to 4 are only reached when other code calls setStage.
 * setMenuState and paintMenu drive a separate menu screen that shares the bodyLines table with the
 * steps.
 */
package app.game.ui;

import game.engine.billing.PaymentClient;
import game.engine.gfx.Display;
import lib.core.ui.TextWrap;
import javax.microedition.lcdui.Graphics;

public final class PaymentScreen {
   private String titleText = null;
   private String bodyText = "";
   private String original = "请检查手机，设置本程序允许发送短信。";
   private String secondSmsText = "您已发送1条，还需发送1条短信，2元/条（不含通信费）。";
   private String successMessage = "评分上传成功！";
   private String promoText = "免费下载更多精品游戏，请访问“游戏中心”。";
   public String resultText = "";
   private int menuState = 0;
   private int step = 0;
   private int scrollOffset = 0;
   private int animFrame = 0;
   private GameController host;
   /**
    * Line tables from TextWrap.wrap; each must be rebuilt whenever the text it describes changes,
    * or drawWrapped cuts the wrong substrings.
    */
   private byte[] titleLines;
   private byte[] bodyLines;

   /**
    * Installs and initialises a PaymentClient on the host, so it exists before any step calls
    * host.sendPaymentRequest.
    */
   public PaymentScreen(GameController host) {
      this.host = host;
      this.host.paymentClient = new PaymentClient(this.host);
      this.host.paymentClient.init(STA.instance);
   }

   // lines[0] holds the line count, the following entries the line lengths
   private static void drawWrapped(Graphics g, String text, int x, int y, int anchor, byte[] lines) {
      // Line n starts at lines[1]+...+lines[n] and uses length lines[n+1]; e.g. {3,4,5,2} on an
      // 11-character text draws 0..4, 4..9 and 9..11, 20 pixels apart.
      int start = 0;

      for(int line = 0; line < lines[0]; ++line) {
         if(line == 0) {
            start = 0;
         } else {
            start += lines[line];
         }

         int end;
         // The last line always runs to the end of the text, so characters past the stored lengths
         // are not dropped.
         if(line + 1 >= lines[0]) {
            end = text.length();
         } else {
            end = start + lines[line + 1];
         }

         // Clamps end so substring cannot run past the text when the table is longer than the
         // string.
         if(end >= text.length()) {
            end = text.length();
         }

         if(start < end) {
            g.setFont(Display.font);
            g.drawString(text.substring(start, end), x, y + line * 20, anchor);
         }
      }

   }

   /**
    * open must run before paintStage, since step 0 reads titleText and both line tables that
    * setStage(0) builds here.
    */
   public final void open(String title, String body) {
      this.titleText = title;
      this.bodyText = body;
      this.animFrame = 0;
      this.setStage(0);
      GameController.saveRecords();
      this.scrollOffset = 0;
   }

   public final void setStage(int stage) {
      this.step = stage;
      switch(this.step) {
      case 0:
         this.titleLines = TextWrap.wrap(this.titleText, 220, 12);
         this.bodyLines = TextWrap.wrap(this.bodyText, 220, 12);
         this.scrollOffset = 0;
         return;
      case 1:
         return;
      case 2:
         // Kind 53 wraps successMessage instead of resultText so the table matches the string step
         // 2 draws.
         if(GameController.purchaseKind == 53) {
            this.bodyLines = TextWrap.wrap(this.successMessage, 220, 12);
            return;
         }
         // resultText is public and has to be set before setStage(2) is called.
         this.bodyLines = TextWrap.wrap(this.resultText, 220, 12);
         return;
      case 3:
         this.bodyLines = TextWrap.wrap(this.original, 220, 12);
         return;
      case 4:
         this.bodyLines = TextWrap.wrap(this.secondSmsText, 220, 12);
         break;
      default:
         break;
      }

   }

   /**
    * State 2 overwrites bodyLines, so a later setStage call replaces the promo table.
    */
   public final void setMenuState(int state) {
      this.menuState = state;
      switch(this.menuState) {
      case 1:
         this.host.voteIndex = 3;
         break;
      case 2:
         this.bodyLines = TextWrap.wrap(this.promoText, 220, 12);
         break;
      default:
         break;
      }

      GameController.saveRecords();
   }

   public final void paintMenu() {
      switch(this.menuState) {
      case 0:
         this.host.drawShop(Display.graphics);
         return;
      case 1:
         this.host.drawVoteScreen(Display.graphics);
         return;
      case 2:
         Graphics g = Display.graphics;
         g.setFont(Display.font);
         g.setColor(39, 39, 39);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         drawWrapped(g, this.promoText, 120, 28, 17, this.bodyLines);
         // Key -7 releases resources and quits; key -6 opens website 0.
         switch(Display.lastKey) {
         case -7:
            Display.releaseResources();
            Display.quit();
            break;
         case -6:
            this.host.openWebsite(0);
            break;
         default:
            break;
         }
         GameController.drawLeftButtonColored("访问（免费）", 16777215, 0);
         GameController.drawRightButtonColored("退出", 16777215, 0);
         break;
      default:
         break;
      }
   }

   public final void paintStage() {
      switch(this.step) {
      case 0: {
         Graphics g = Display.graphics;
         g.setFont(Display.font);
         GameController.drawBackground(g);
         int top = 28;
         g.drawString("资费页面", 120, 5, 17);
         if(this.titleText.length() > 0) {
            drawWrapped(g, this.titleText, 120, 28, 17, this.titleLines);
            // Pushes the body below the title, e.g. a two-line title gives top = 28 + 50 = 78.
            top = 28 + (this.titleLines[0] * 20 + 10);
         }

         // With no title, top is 28, areaHeight is 264 and 13 whole lines fit, so a body of 14 or
         // more lines scrolls.
         int areaHeight = 292 - top;
         boolean scrollable = areaHeight / 20 < this.bodyLines[0];

         // Clips to whole 20-pixel lines; scrollable text is left-aligned at x 5 (anchor 20),
         // otherwise centred at 120 (anchor 17).
         g.setClip(0, top, 240, areaHeight / 20 * 20);
         drawWrapped(g, this.bodyText, scrollable ? 5 : 120, top - this.scrollOffset * 20, scrollable ? 20 : 17, this.bodyLines);
         g.setClip(0, 0, 240, 320);
         if(scrollable) {
            // scroll bar
            int visibleLines = areaHeight / 20;
            byte totalLines = this.bodyLines[0];
            g.setColor(16764006);
            g.drawRect(230, top, 6, areaHeight);
            g.setColor(16764006);
            // Thumb position and size are scaled by areaHeight/totalLines; e.g. 20 lines, 13
            // visible, offset 3 gives y = 28+39 = 67 and height 171.
            g.fillRect(232, top + this.scrollOffset * areaHeight / totalLines, 3, (visibleLines > totalLines ? (int)totalLines : visibleLines) * areaHeight / totalLines);
         }

         switch(Display.lastKey) {
         case -7:
            this.host.returnToMenu();
            break;
         case -6:
            this.setStage(1);
            this.host.sendPaymentRequest();
            break;
         default:
            break;
         }

         switch(Display.navKey) {
         case -2:
         case 56:
            // Scrolling down stops once the last line is visible, so the offset never exceeds
            // total minus visible lines (7 in the example above).
            if(this.scrollOffset + areaHeight / 20 < this.bodyLines[0]) {
               ++this.scrollOffset;
            }
            break;
         case -1:
         case 50:
            if(this.scrollOffset > 0) {
               --this.scrollOffset;
            }
            break;
         default:
            break;
         }

         GameController.drawLeftButton("确定", 16777215, 0);
         GameController.drawRightButton("取消", 16777215, 0);
         return;
      }
      case 1: {
         Graphics g = Display.graphics;
         g.setFont(Display.font);
         GameController.drawBackground(g);
         String label = "发送中";

         // animFrame cycles 0..10, so the label grows from zero to five dots and then restarts.
         for(int dot = 0; dot < this.animFrame / 2; ++dot) {
            label = (new StringBuffer()).append(label).append(".").toString();
         }

         g.drawString(label, 84, 142, 20);
         ++this.animFrame;
         if(this.animFrame > 10) {
            this.animFrame = 0;
         }
         return;
      }
      case 2: {
         Graphics g = Display.graphics;
         g.setFont(Display.font);
         GameController.drawBackground(g);
         if(GameController.purchaseKind != 53) {
            g.drawString("资费成功", 120, 5, 17);
         }

         if(GameController.purchaseKind == 53) {
            drawWrapped(g, this.successMessage, 120, 40, 17, this.bodyLines);
         } else {
            drawWrapped(g, this.resultText, 120, 40, 17, this.bodyLines);
         }

         GameController.drawLeftButton("继续游戏", 16777215, 0);
         switch(Display.lastKey) {
         case -6:
            this.host.reloadState();
            break;
         default:
            break;
         }
         return;
      }
      case 3: {
         Graphics g = Display.graphics;
         g.setFont(Display.font);
         GameController.drawBackground(g);
         // Centres header plus body vertically; a two-line body gives y = (320-60)/2 = 130, with
         // the body starting at 150.
         int y = (320 - (this.bodyLines[0] + 1) * 20) / 2;
         g.drawString("发送失败！", 120, y, 17);
         y += 20;
         drawWrapped(g, this.original, 120, y, 17, this.bodyLines);
         GameController.drawLeftButton("重试", 16777215, 0);
         GameController.drawRightButton("返回", 16777215, 0);
         switch(Display.lastKey) {
         case -7:
            this.host.returnToMenu();
            break;
         case -6:
            // Key -6 hands control to host.onConfirm and returns without further drawing.
            this.host.onConfirm();
            return;
         default:
            break;
         }
         return;
      }
      case 4: {
         Graphics g = Display.graphics;
         g.setFont(Display.font);
         GameController.drawBackground(g);
         g.drawString("资费页面", 120, 5, 17);
         // The clip is 260 pixels high, so at most 13 lines of the second-message text are shown
         // and the rest is cut off.
         g.setClip(0, 28, 240, 260);
         drawWrapped(g, this.secondSmsText, 120, 28, 17, this.bodyLines);
         g.setClip(0, 0, 240, 320);
         switch(Display.lastKey) {
         case -7:
            this.host.returnToMenu();
            break;
         case -6:
            this.setStage(1);
            this.host.sendPaymentRequest();
            break;
         default:
            break;
         }
         GameController.drawLeftButton("确定", 16777215, 0);
         GameController.drawRightButton("返回", 16777215, 0);
         break;
      }
      default:
         break;
      }
   }
}
