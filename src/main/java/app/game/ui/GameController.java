/*
 * Drives the game's screen flow and its paid-feature shop. switchScene applies a scene id queued
 * by requestScene, freeing the old scene object before building the new one, and renderScene draws
 * whichever scene is current. Scene 0 plays a logo animation and then a loading bar, whose
 * updateProgress starts background load steps (runLoadStep) and finally queues scene 1. The shop,
 * vote screen and handleAction share the static purchaseKind. handleAction and markPurchased
 * record completed purchases, and persistState writes them to the byte offsets that runLoadStep
 * reads back.
 */
package app.game.ui;

import game.engine.billing.PaymentClient;
import game.engine.gfx.Display;
import game.engine.core.LoaderThread;
import game.engine.media.ResourceImage;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameController {

    /**
     * Purchase flags for items 1 to 5, matching the values of purchaseKind. All five are saved by
     * persistState and restored in runLoadStep.
     */
    private boolean item1Bought = false;
    private boolean item2Bought = false;
    private boolean item3Bought = false;
    public boolean item4Bought = false;
    public boolean item5Bought = false;

    /**
     * Purchase currently in progress: 1 to 5 for the shop items, 53 for a vote upload, -1 before
     * any. tryPurchase and drawVoteScreen set it, and handleAction, sendPaymentRequest, onConfirm
     * and returnToMenu branch on it.
     */
    public static int purchaseKind = -1;

    private PaymentScreen shopUi;
    /**
     * Three labels of exactly five characters each, so drawShop can cut label i out at offset i *
     * 5; the trailing space pads the third label to five.
     */
    private static StringBuffer treasureNames = new StringBuffer("超强法宝包必杀技无限百倍掉宝 ");
    private int selectedItem;
    /**
     * 0 makes dispatchPending paint the shop's stage view, 1 makes it paint the menu view.
     */
    private int pendingAction = 0;
    public PaymentClient paymentClient;

    public int voteIndex;
    /**
     * Five two-character labels that drawVoteScreen cuts out at offset i * 2.
     */
    private static StringBuffer voteLabels = new StringBuffer("1分2分3分4分5分");
    public static int sceneId;
    /**
     * Scene queued by requestScene and applied by the next switchScene; -1 means nothing is
     * pending.
     */
    private static int pendingSceneId = -1;
    private static int previousSceneId = -1;
    public static int frameCounter;
    public static int phase;
    /**
     * Step for runLoadStep to run; resetLoader sets it to -1.
     */
    private static int loadStep = 0;
    /**
     * False from startLoader until resetLoader runs; updateProgress holds the bar at buckets 4 and
     * 7 while it is false.
     */
    private static boolean loaderIdle = true;
    private static LoaderThread loaderThread;

    /**
     * Loading-bar value; it is set to -1 on entering scene 0 and grows by progressStep, with 100 +
     * 5 * progressStep ending the load.
     */
    private int progress = 0;
    private int progressStep = 10;

    /**
     * Number of confirmed sends for item 1, which needs two. It is saved at offset 1041 with the
     * flags.
     */
    private byte smsSent;
    private LevelScreen scene;
    /**
     * When false, the next switchScene swaps the ids but skips all setup, then sets this back to
     * true.
     */
    private static boolean transitionReady = true;

    private static ResourceImage logoImage = null;

    // Packed offsets: x in the low 16 bits, y in the high 16 bits.
    private int[] offsetsA = {5898289, 2293861, 1835040, 4259920};
    /**
     * Alternative piece offsets, used in place of offsetsA when a piece's bit in bits 8 to 11 of
     * the current frame mask is set.
     */
    private int[] offsetsB = {5374004, 2424927, 2293796, 4259913};
    /**
     * One mask per three logo frames, eight masks for frames 0 to 21. Bits 0 to 3 say which of
     * four pieces are drawn, bits 4 to 7 give each piece's first select argument, bits 8 to 11
     * pick offsetsA or offsetsB, and bits 12 to 19 hold a two-bit palette selector per piece.
     */
    private int[] frameMasks = {360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
    /**
     * Packed the same way as offsetsA: entry 0 is for logo frame 2, entries 1 and 2 for frames 3
     * and 4, and entries 3 and 4 for frames 5 and 6.
     */
    private int[] anchorPositions = {3801145, 3932220, 5111869, 2752585, 2490440};
    /**
     * Four four-bit values; a piece's two-bit selector k picks the nibble at bit k * 4.
     */
    private int paletteBits = 12816;

    /**
     * Action -1 moves the shop UI to stage 3. Action 1 confirms a send. Item 1 needs two
     * confirmations: the first moves to stage 4, the second marks the item bought and moves to
     * stage 2, and further calls change no stage. All other known kinds complete on the first
     * confirmation. After action 1 the state is saved even when nothing changed.
     */
    public final void handleAction(int action) {
        switch (action) {
            case -1:
                shopUi.setStage(3);
                break;
            case 1:
                switch (purchaseKind) {
                    case 1:
                        smsSent++;
                        switch (smsSent) {
                            case 1:
                                shopUi.setStage(4);
                                break;
                            case 2:
                                markPurchased();
                                shopUi.setStage(2);
                                break;
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 53:
                        markPurchased();
                        shopUi.setStage(2);
                        break;
                }
                persistState();
                break;
        }
    }

    /**
     * Shared backdrop for the shop and vote screens; it leaves the graphics colour at the theme
     * text colour for the labels drawn next.
     */
    public static void drawBackground(Graphics graphics) {
        ProgressScene.drawBackdrop(false, false, true);
        graphics.setColor(Theme.textColor);
    }

    /**
     * Records item as purchaseKind even when nothing is shown. If the item is not yet bought, it
     * fills the offer and send texts and opens the payment dialog, returning true. Otherwise it
     * returns false. Items 4 and 5 leave resultText as the caller set it. For item 1 the count
     * reads 2 - smsSent, so after one send it shows 1 with a prefix added.
     */
    public final boolean tryPurchase(int item) {
        String infoText = "";
        String smsText = "";
        boolean bought = false;
        pendingAction = 0;
        purchaseKind = item;
        switch (item) {
            case 1:
                if (!item1Bought) {
                    infoText = "一根金箍棒，无限连斩、强力必杀，天罡火、照妖镜、金刚咒…仙术法宝齐上阵，遁入幻境显本领，更与沙僧八戒齐施法，横扫万千小妖。只需支付信息费4元，即可开启全部关卡畅玩。客服电话：020-55501234";
                    smsText = (smsSent == 1 ? "还" : "") + "需发送" + (2 - smsSent) + "条短信，2元/条（不含通信费）。";
                    shopUi.resultText = "购买成功！";
                    bought = true;
                }
                break;
            case 2:
                if (!item2Bought) {
                    infoText = "只需支付信息费2元，即可开启原地复活。客服电话：020-55501234";
                    smsText = "需发送1条短信，2元/条（不含通信费）。";
                    shopUi.resultText = "购买成功！";
                    bought = true;
                }
                break;
            case 3:
                if (!item3Bought) {
                    infoText = "只需支付信息费2元，即可获得28个史上最强法宝法术，助你杀个痛快！（请注意已拥有法宝会被覆盖）。客服电话：020-55501234";
                    smsText = "需发送1条短信，2元/条（不含通信费）。";
                    shopUi.resultText = "购买成功！";
                    bought = true;
                }
                break;
            case 4:
                if (!item4Bought) {
                    infoText = "只需支付信息费2元，本关必杀槽将永远为满，即可随时按7或9键无限次发出满屏大必杀，秒杀全屏敌人！客服电话：020-55501234";
                    smsText = "需发送1条短信，2元/条（不含通信费）。";
                    bought = true;
                }
                break;
            case 5:
                if (!item5Bought) {
                    infoText = "只需支付信息费2元，小怪掉落宝物几率将提高一百倍，宝物从此自给自足！客服电话：020-55501234";
                    smsText = "需发送1条短信，2元/条（不含通信费）。";
                    bought = true;
                }
                break;
        }
        if (bought) {
            shopUi.open(infoText, smsText);
            return true;
        }
        return false;
    }

    /**
     * Handles the last key, then draws the shop. The right soft key (-7) calls loadRecords, and
     * the left soft key (-6) buys the highlighted entry: entry 0 is item 3, entry 1 is item 4 and
     * entry 2 is item 5. Items 4 and 5 show a notice instead of the dialog if already bought. Up
     * and down keys move the selection with wrap-around over three entries, and rows are drawn
     * from y = 88 in 23-pixel steps.
     */
    public final void drawShop(Graphics g) {
        switch (Display.lastKey) {
            case -7:
                loadRecords();
                break;
            case -6:
                switch (selectedItem) {
                    case 0:
                        tryPurchase(3);
                        break;
                    case 1:
                        if (item4Bought) {
                            pendingAction = 0;
                            shopUi.resultText = "您在本关已经购买此项功能！";
                            shopUi.setStage(2);
                        } else {
                            shopUi.resultText = "购买成功！";
                            tryPurchase(4);
                        }
                        break;
                    case 2:
                        if (item5Bought) {
                            pendingAction = 0;
                            shopUi.resultText = "您已经购买此项功能！";
                            shopUi.setStage(2);
                        } else {
                            shopUi.resultText = "购买成功！";
                            tryPurchase(5);
                        }
                        break;
                }
                break;
            case Canvas.KEY_NUM2:
            case -1:
                selectedItem = Display.prevIndex(selectedItem, 3, true);
                break;
            case Canvas.KEY_NUM8:
            case -2:
                selectedItem = Display.nextIndex(selectedItem, 3, true);
                break;
        }
        drawBackground(g);
        g.drawString("法宝商店", 120, 5, 17);
        int yPos = 88;
        String items = treasureNames.toString();
        for (int i = 0; i < 3; i++) {
            if (selectedItem == i) {
                g.setColor(Theme.selectColor);
                g.drawString(">>", 66, yPos, 17);
                Display.font.stringWidth("游戏积分");
            }
            if (selectedItem == i) {
                g.setColor(Theme.selectColor);
            } else {
                g.setColor(Theme.textColor);
            }
            // Anchor 17 is HCENTER | TOP, so each label is centred on x = 120; entry 2 reads
            // characters 10 to 14.
            g.drawSubstring(items, i * 5, 5, 120, yPos, 17);
            yPos += 23;
        }
        drawLeftButton("购买", 16777215, 0);
        drawRightButton("返回", 16777215, 0);
    }

    /**
     * Switches dispatchPending to the menu view and sets that menu's state to stage.
     */
    public final void startPurchase(int item, int stage) {
        pendingAction = 1;
        shopUi.setMenuState(stage);
    }

    public static void drawShopButton() {
        drawRightButton("宝店", Theme.textColor, 0);
    }

    /**
     * Each flag takes one byte, 16 apart from 961 to 1025, then smsSent at 1041. runLoadStep reads
     * the same offsets, so the two must change together. commit runs only after all six writes.
     */
    private void persistState() {
        Display.writeByte((byte) (item1Bought ? 1 : 0), 961);
        Display.writeByte((byte) (item2Bought ? 1 : 0), 977);
        Display.writeByte((byte) (item3Bought ? 1 : 0), 993);
        Display.writeByte((byte) (item4Bought ? 1 : 0), 1009);
        Display.writeByte((byte) (item5Bought ? 1 : 0), 1025);
        Display.writeByte(smsSent, 1041);
        Display.commit();
    }

    /**
     * Every known purchase kind sends the same fixed number and code pair; any other kind sends
     * nothing.
     */
    public final void sendPaymentRequest() {
        switch (purchaseKind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 53:
                paymentClient.send("SMS_NUMBER_PLACEHOLDER", "SMS_CODE_PLACEHOLDER");
                break;
        }
    }

    /**
     * Turns sound on and music off; loadRecords does the reverse and is what the back keys and
     * returnToMenu call.
     */
    public static void saveRecords() {
        Display.setSound(true);
        Display.setMusic(false);
    }

    private static void loadRecords() {
        Display.setSound(false);
        Display.setMusic(true);
    }

    /**
     * Sets the flag for purchaseKind and saves. Item 3 also rebuilds the 14-slot inventory: even
     * slots 0, 2, ..., 12 get the values 0, 1, 3, 4, 7, 8 and 11, every odd slot gets 4, and
     * quickSlots[0..6] point at the even slots. For example, i = 6 sets inventory[6] = 4 and
     * quickSlots[3] = 6. Item 5 also sets RoleActor.difficulty to 100.
     */
    private void markPurchased() {
        switch (purchaseKind) {
            case 1:
                item1Bought = true;
                break;
            case 2:
                item2Bought = true;
                break;
            case 3:
                item3Bought = true;
                // Stays at its last even-slot value until the loop changes it; odd slots overwrite
                // it with 4 on every pass.
                int index = 0;

                // Even slots get fixed values, odd slots get 4.
                for (byte i = 0; i < 14; i = (byte) (i + 1)) {
                    if ((i & 1) == 0) {
                        switch (i) {
                            case 0:
                                index = 0;
                                break;
                            case 2:
                                index = 1;
                                break;
                            case 4:
                                index = 3;
                                break;
                            case 6:
                                index = 4;
                                break;
                            case 8:
                                index = 7;
                                break;
                            case 10:
                                index = 8;
                                break;
                            case 12:
                                index = 11;
                                break;
                        }
                        GameUtil.quickSlots[i >> 1] = i;
                    } else {
                        index = 4;
                    }
                    GameUtil.inventory[i] = (byte) index;
                }
                // Seven quick slots were filled above, one per even inventory slot.
                Hud.itemCount = 7;
                Hud.selectedSlot = 0;
                GameUtil.validateInventory();
                GameUtil.save();
                break;
            case 4:
                item4Bought = true;
                break;
            case 5:
                item5Bought = true;
                RoleActor.difficulty = 100;
                break;
        }
        persistState();
    }

    /**
     * Clears one flag and saves; revoking item 4 also empties Hud.energy.
     */
    public final void revokePurchase(int item) {
        switch (item) {
            case 1:
                item1Bought = false;
                break;
            case 2:
                item2Bought = false;
                break;
            case 3:
                item3Bought = false;
                break;
            case 4:
                Hud.energy = 0;
                item4Bought = false;
                break;
            case 5:
                item5Bought = false;
                break;
        }
        persistState();
    }

    public final void reloadState() {
        loadRecords();
        persistState();
    }

    /**
     * After a purchase flow ends, item 1 goes to scene 10. Item 2 resets lastLevel, writes 0 at
     * offset 161 and commits, flags the level as being left, updates the player once and goes to
     * scene 11. Other kinds only call loadRecords.
     */
    public final void returnToMenu() {
        loadRecords();
        switch (purchaseKind) {
            case 1:
                requestScene(10);
                break;
            case 2:
                GameUtil.lastLevel = 0;
                Display.writeByte((byte) 0, 161);
                Display.commit();
                LevelScreen.leaving = true;
                LevelScreen.player.update();
                requestScene(11);
                break;
        }
    }

    /**
     * Reopens the dialog for the current purchase kind; a vote (53) opens the menu view at stage 1
     * instead.
     */
    public final void onConfirm() {
        switch (purchaseKind) {
            case 1:
                tryPurchase(1);
                break;
            case 2:
                tryPurchase(2);
                break;
            case 3:
                tryPurchase(3);
                break;
            case 4:
                tryPurchase(4);
                break;
            case 5:
                tryPurchase(5);
                break;
            case 53:
                startPurchase(1, 1);
                break;
        }
    }

    public final void openWebsite(int unused) {
        PaymentClient.openUrl(STA.instance, "http://www.publisher.example");
    }

    /**
     * Works like drawShop over five choices. Confirming any choice sets purchaseKind to 53, moves
     * the dialog to stage 1 and sends the payment request at once, without tryPurchase. Label i
     * starts at offset i * 2, so choice 3 reads characters 6 and 7.
     */
    public final void drawVoteScreen(Graphics g) {
        switch (Display.lastKey) {
            case -7:
                loadRecords();
                break;
            case -6:
                switch (voteIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        pendingAction = 0;
                        int code = 53;
                        purchaseKind = code;
                        shopUi.setStage(1);
                        sendPaymentRequest();
                        break;
                }
                break;
            case Canvas.KEY_NUM2:
            case -1:
                voteIndex = Display.prevIndex(voteIndex, 5, true);
                break;
            case Canvas.KEY_NUM8:
            case -2:
                voteIndex = Display.nextIndex(voteIndex, 5, true);
                break;
        }
        drawBackground(g);
        g.drawString("玩家投票", 120, 5, 17);
        int yPos = 88;
        String labels = voteLabels.toString();
        for (int i = 0; i < 5; i++) {
            if (voteIndex == i) {
                g.setColor(Theme.selectColor);
                g.drawString(">>", 84, yPos, 17);
                Display.font.stringWidth("游戏积分");
            }
            if (voteIndex == i) {
                g.setColor(Theme.selectColor);
            } else {
                g.setColor(Theme.textColor);
            }
            g.drawSubstring(labels, i << 1, 2, 120, yPos, 17);
            yPos += 23;
        }
        drawLeftButton("上传", 16777215, 0);
        drawRightButton("返回", 16777215, 0);
    }

    /**
     * Draws the text one pixel left, right, up and down in the outline colour, then draws it in
     * the fill colour on top; swapping the order would bury the fill under the outline.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int fillColor, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Soft-key label drawn at the bottom-left, anchored TOP | LEFT (20) at x = 1. The colour
     * arguments are not read, so the theme text colour is always used.
     */
    public static void drawLeftButton(String text, int unused1, int unused2) {
        Display.graphics.setColor(Theme.textColor);
        drawOutlinedText(Display.graphics, text, 1, 301, 20, Theme.textColor, 147813);
    }

    /**
     * Bottom-right soft-key label, anchored TOP | RIGHT (24) at x = 239.
     */
    public static void drawRightButton(String text, int unused1, int unused2) {
        Display.graphics.setColor(Theme.textColor);
        drawOutlinedText(Display.graphics, text, 239, 301, 24, Theme.textColor, 147813);
    }

    /**
     * Same as drawLeftButton, but the label is filled with the given colour.
     */
    public static void drawLeftButtonColored(String text, int color, int unused) {
        Display.graphics.setColor(color);
        drawOutlinedText(Display.graphics, text, 1, 301, 20, color, 147813);
    }

    public static void drawRightButtonColored(String text, int color, int unused) {
        Display.graphics.setColor(color);
        drawOutlinedText(Display.graphics, text, 239, 301, 24, color, 147813);
    }

    /**
     * Leaves sceneId at -1, so nothing is current until requestScene and switchScene run.
     */
    public GameController(Display display) {
        sceneId = -1;
    }

    /**
     * Stores the step and clears loaderIdle before the thread starts, so updateProgress sees the
     * loader as busy from this call onwards.
     */
    private synchronized void startLoader(int step) {
        loadStep = step;
        loaderIdle = false;
        loaderThread = new LoaderThread(this);
        new Thread(loaderThread).start();
    }

    public final void dispatchPending() {
        switch (pendingAction) {
            case 0:
                shopUi.paintStage();
                break;
            case 1:
                shopUi.paintMenu();
                break;
        }
    }

    public static synchronized void resetLoader() {
        loaderIdle = true;
        loadStep = -1;
        loaderThread = null;
    }

    /**
     * Step 0 loads assets. Step 1 builds the ProgressScene kept in scene and, the first time only,
     * creates the shop UI and restores the flags and smsSent from the offsets persistState writes.
     * Failures in either step are swallowed.
     */
    public final synchronized void runLoadStep() {
        switch (loadStep) {
            case 0:
                try {
                    GameUtil.initAssets();
                } catch (Exception e) {

                }
                break;
            case 1:
                try {
                    scene = new ProgressScene(true);
                    if (shopUi == null) {
                        shopUi = new PaymentScreen(this);
                        item1Bought = Display.readByte(961) == 1;
                        item2Bought = Display.readByte(977) == 1;
                        item3Bought = Display.readByte(993) == 1;
                        item4Bought = Display.readByte(1009) == 1;
                        item5Bought = Display.readByte(1025) == 1;
                        smsSent = Display.readByte(1041);
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Runs only when frameCounter is even and reads the bar by bucket, progress / progressStep.
     * With a step of 10, progress runs -1, 9, 19, 29, 39 and so on. At 39 (bucket 3) step 0
     * starts, at 49 (bucket 4) the method returns early while the loader is busy, at 69 (bucket 6)
     * step 1 starts, and at 79 (bucket 7) it waits again. Once progress reaches 150 (159 here),
     * scene 1 is requested.
     */
    private void updateProgress() {
        if (frameCounter % 2 == 0) {
            try {
                switch (progress / progressStep) {
                    case 3:
                        startLoader(0);
                        break;
                    case 4:
                    case 7:
                        // Returning here skips both the finish check and the increment, so the bar
                        // holds still until the loader goes idle.
                        if (!loaderIdle) {
                            return;
                        }
                        break;
                    case 6:
                        startLoader(1);
                        break;
                }
            } catch (Exception e) {
            }
        }
        if (progress >= 100 + progressStep * 5) {
            requestScene(1);
        }
        if (frameCounter % 2 == 0) {
            progress += progressStep;
        }
    }

    /**
     * Clears the screen per scene: scenes 2 and 10 fully clear on page 25 and otherwise fill with
     * the first screen colour. Scenes 12, 14 and 17 fill only while the player is in a bonus
     * stage.
     */
    public static void clearBackground() {
        switch (sceneId) {
            case 2:
            case 10:
                switch (ProgressScene.currentPage) {
                    case 25:
                        Display.clearScreen();
                        break;
                    default:
                        Display.clear(GameUtil.screenColors[0]);
                        break;
                }
                break;
            case 12:
            case 14:
            case 17:
                if (LevelScreen.player.inBonusStage) {
                    Display.clear(GameUtil.screenColors[8]);
                }
                break;
        }
    }

    /**
     * Does nothing unless a scene is queued. The order matters. The old id's resources are
     * released first: the screen is cleared unless leaving 10, the logo is released when leaving
     * 0, and the scene object is unloaded when leaving 10 to 17. Only then is the new scene built,
     * so at most one scene object is held. Scene 10 reuses an existing scene object, such as the
     * ProgressScene built by load step 1 when coming from scene 1.
     */
    public final void switchScene() {
        if (pendingSceneId < 0) {
            return;
        }
        previousSceneId = sceneId;
        sceneId = pendingSceneId;
        pendingSceneId = -1;
        if (!transitionReady) {
            transitionReady = true;
            return;
        }
        frameCounter = 0;
        phase = 0;
        switch (previousSceneId) {
            case 10:
                break;
            default:
                Display.clearScreen();
                break;
        }
        switch (previousSceneId) {
            case 0:
                logoImage.release();
                logoImage = null;
                System.gc();
                break;
        }
        switch (sceneId) {
            case 0:
                try {
                    logoImage = new ResourceImage("load", 8, 5);
                    logoImage.load();
                } catch (Exception e) {
                }
                // Two black frames run before the logo (renderScene counts up from -2), and -1
                // starts the bar at 1 pixel wide.
                frameCounter = -2;
                progress = -1;
                break;
            case 2:
                GameUtil.initLevel(0);
                break;
        }
        switch (previousSceneId) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                scene.unload();
                scene = null;
                System.gc();
                break;
        }
        switch (sceneId) {
            case 2:
                GameUtil.levelTimer = 0;
                break;
            case 10:
                if (scene == null) {
                    GameUtil.setLoading(false);
                    scene = new ProgressScene(false);
                }
                break;
            case 11:
                scene = new MappsScreen();
                break;
            case 12:
                scene = new MapStlScreen();
                break;
            case 13:
                scene = new ArenaScene();
                break;
            case 14:
                scene = new MapScene();
                break;
            case 15:
                scene = new JxMapScreen();
                break;
            case 16:
                scene = new MapsygScreen();
                break;
            case 17:
                scene = new MaphysScreen();
                break;
        }
    }

    /**
     * Only queues the id; the change happens on the next switchScene.
     */
    public static void requestScene(int id) {
        transitionReady = true;
        pendingSceneId = id;
    }

    /**
     * Scene 0 draws the logo sequence and then the loading bar. Every other id updates and draws
     * the current scene object, so scene must already be set by runLoadStep or switchScene.
     */
    public final void renderScene(Graphics g) {
        switch (sceneId) {
            case 0:
                if (frameCounter < 0) {
                    Display.clear(0);
                    frameCounter++;
                    return;
                }
                if (phase == 0) {
                    Display.clear(0);
                    if (frameCounter < 22) {
                        for (int bit = 0; bit < 4; bit++) {
                            // Shifts bind looser than +, so ">> bit + 4" shifts by bit + 4. For
                            // frameCounter 7 the mask is frameMasks[2], and piece bit is drawn
                            // only if bit `bit` of that mask is set.
                            if ((frameMasks[frameCounter / 3] >> bit & 1) != 0) {
                                // Lazily builds a 4x2 key table from keyCodes in row-major order;
                                // it is rebuilt only when it is missing or has the wrong size.
                                if (GameUtil.keyTable == null || GameUtil.keyTable.length != 4) {
                                    GameUtil.keyTable = new int[4][2];
                                    int index = 0;
                                    for (int row = 0; row < GameUtil.keyTable.length; row++) {
                                        for (int col = 0; col < GameUtil.keyTable[row].length; col++) {
                                            GameUtil.keyTable[row][col] = GameUtil.keyCodes[index++];
                                        }
                                    }
                                }
                                logoImage.select(frameMasks[frameCounter / 3] >> bit + 4 & 1, (byte) 0,
                                        (byte) (paletteBits >> ((frameMasks[frameCounter / 3] >> 12 + (bit << 1) & 3) << 2) & 0xf));
                                int offset = (frameMasks[frameCounter / 3] >> bit + 8 & 1) == 0 ? offsetsA[bit] : offsetsB[bit];
                                g.drawImage(logoImage.image, 58 + (offset & 0xffff), 82 + (offset >> 16) & 0xffff, 3);
                            }
                        }
                    } else {
                        // From frame 22 on, the fixed frame 2 is drawn at anchorPositions[0];
                        // frame 22 alone also calls Display.clear with white.
                        logoImage.setFrame(2);
                        g.drawImage(logoImage.image, 58 + (anchorPositions[0] & 0xffff), 82 + (anchorPositions[0] >> 16 & 0xffff), 3);
                        if (frameCounter <= 22) {
                            Display.clear(16777215);
                        }
                        if (frameCounter > 22) {
                            // The pose swaps every three frames: frame 24 (24 / 3 = 8) uses frame
                            // 5 at anchorPositions[3], and frame 27 uses frame 6 at
                            // anchorPositions[4].
                            int pose = frameCounter / 3 % 2 == 0 ? 5 : 6;
                            logoImage.setFrame(pose);
                            g.drawImage(logoImage.image, 58 + (anchorPositions[pose - 2] & 0xffff),
                                    82 + (anchorPositions[pose - 2] >> 16 & 0xffff), 3);
                            logoImage.setFrame(3);
                            g.drawImage(logoImage.image, 58 + (anchorPositions[1] & 0xffff), 82 + (anchorPositions[1] >> 16 & 0xffff), 3);
                            logoImage.setFrame(4);
                            g.drawImage(logoImage.image, 58 + (anchorPositions[2] & 0xffff), 82 + (anchorPositions[2] >> 16 & 0xffff), 3);
                        }
                    }
                    frameCounter++;
                    // After frame 36 the logo ends and the loading bar begins, with frameCounter
                    // back at 0.
                    if (frameCounter > 36) {
                        frameCounter = 0;
                        phase = 1;
                    }
                } else {
                    Display.graphics.setColor(598825);
                    Display.graphics.fillRect(70, 216, 100, 4);
                    Display.graphics.setColor(281460);
                    Display.graphics.drawRect(69, 215, 102, 6);
                    Display.graphics.setColor(3066306);
                    // Clamps the bar to 1..100 pixels, so the starting progress of -1 still shows
                    // 1 pixel.
                    int barWidth = progress <= 0 ? 1 : progress;
                    if (barWidth > 100) barWidth = 100;
                    Display.graphics.fillRect(70, 216, barWidth, 5);
                    Display.graphics.setColor(1278093);
                    Display.graphics.fillRect(70, 219, barWidth, 2);
                    updateProgress();
                }
                break;
            default:
                scene.updateEntities();
                scene.drawFrame(g);
                break;
        }
    }

    /**
     * Covers the whole 240 by 320 screen, centres the pause message and draws the bottom-left
     * resume label without an outline.
     */
    public static void drawPauseScreen() {
        Display.graphics.setColor(0);
        Display.graphics.fillRect(0, 0, 240, 320);
        Display.graphics.setColor(16777215);
        Display.graphics.drawString("游戏暂停中...", 120, 151, 17);
        Display.graphics.setColor(1048575);
        Display.graphics.drawString("继续游戏", 1, 301, 20);
    }
}
