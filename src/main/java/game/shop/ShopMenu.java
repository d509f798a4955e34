/*
 * Runs one shared grid menu for the bag, shop, skill, title and option screens. Each frame,
 * update() picks a handler from the active grid's type and the current mode byte. The handler
 * moves the cursor and turns FIRE, OK and BACK presses into mode changes, purchases, sales, item
 * use or title equips. Mode 2 is browsing, 3 and 8 wait for a yes or no, 5 shows a message, and 6
 * and 7 let the player pick an amount in the shared QuantitySelector. loadImages() must run before
 * initLists() or any paint method, and updateTip() must run before the tip or sell button is
 * drawn, because it fills the tip text, anchor and rectangle they read.
 */
package game.shop;

import engine.input.Keys;
import engine.gfx.FrameStrip;
import engine.core.Input;
import engine.core.Point;
import engine.core.Rect;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.gfx.Screen;
import engine.gfx.Sprite;
import engine.core.SpriteData;
import engine.gfx.Draw;

import game.EffectManager;
import game.World;
import game.GameView2;
import game.Panel;
import game.TextTable;
import game.item.SkillItems;
import game.scene.Entity;
import game.scene.ItemData;
import game.scene.PlayScreen;
import game.scene.ItemCatalog;
import game.scene.ItemInfo;
import game.screen.QuantitySelector;
import game.power.PowerTable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopMenu {
    
    private static ShopMenu instance;
    /**
     * mainPanel supplies the two areas that paintPanel fills, and cursorPanel is drawn around the
     * cell under the cursor.
     */
    public Sprite mainPanel, cursorPanel;
    
    private FrameStrip sellLabel, buyLabel, badgeImage;
    private Image sellImage, buyImage, coinImage, arrowImage;
    
    private Sprite detailPanel, tempPanelF, tempPanelE, tempPanelM, tempPanelNull;
    
    /**
     * Makes loadImages read the thirteen resources only once; reset() clears it so the next call
     * reloads them.
     */
    private boolean loaded;
    
    /**
     * The grid being browsed. Its type picks the handler in update() and the tip source in
     * updateTip(). It stays null until setScene, and paintCursor is the only method that checks it
     * for null.
     */
    private ItemGrid scene;
    
    /**
     * isBusy(), isBuyMode() and isSellable() all read this value, so a new mode must be added
     * there as well as in the key handlers.
     */
    private byte mode;
    /**
     * Set true at the start of every checkItemUsable call and cleared only for a usable effect
     * type 7 item. showItemInfo reads it to decide whether to spawn the second effect on the
     * player.
     */
    private boolean sellEnabled = true;
    /**
     * Largest amount canBuy allows. It is also given to the picker as its maximum.
     */
    private int quantity;
    /**
     * Amount picker shared by buying and selling. It displays through listPanel, which initFonts
     * links to it.
     */
    private QuantitySelector inventory;
    
    /**
     * tipTitle holds the body text laid out by showTip, and tipText the one-line name drawn in
     * yellow. A null tipTitle hides the tip in both paint methods.
     */
    private String tipTitle, tipText;
    /**
     * After showTip, covers the whole tip box, including the 24-pixel name strip above the body.
     */
    private Rect tipRect;
    /**
     * Cursor cell position copied by updateTip. paintSellButton places the button relative to it,
     * so it is null until updateTip has run.
     */
    private Point tipAnchor;
    
    /**
     * Two-digit number field built in initFonts. It shows the amount held by the picker.
     */
    NumberField listPanel;
    /**
     * Seven-digit fields for experience and money, built by initLists once the images they measure
     * are loaded.
     */
    public NumberField buyList, sellList;
    
    /**
     * Created on the first call. The constructor builds only the number field and the picker, so
     * images still need loadImages().
     */
    public static ShopMenu getInstance() {
        if (instance == null) {
            instance = new ShopMenu();
        }
        return instance;
    }

    private ShopMenu() {
        initFonts();
    }
    
     /**
      * loadImages() must run first, because both builders read frame sizes from the label strips
      * and button images. Each list is built only while null, so repeat calls keep the existing
      * fields.
      */
     public void initLists() {
         initBuyList();
         initSellList();
     }
    
    public void loadImages() {
        byte t;
        
        if (loaded) {
            return;
        }
        
        ResourcePack spriteLoader = new ResourcePack("/r12", false);
        // The names are read back strictly by position through t below. Inserting or reordering an
        // entry would shift every later asset; there are thirteen entries and thirteen reads.
        Resource[] images = spriteLoader.loadAll(new String[] {"uif1.png", "uif1.sprite", "uif2.png", "ui55.png", "uif4.png", "uif5.png", "uif6.png",
                                                    "uif6.sprite", "uif7.png", "uif8.png", "uif9.png", "uif9.sprite", "uif10.png"});
        
        Image mainImage = null;
        SpriteData mainSprite = null;
        Image cursorImage = null;
        SpriteData spriteCursor = null;
        Image detailImage = null;
        SpriteData detailSprite = null;
        
        // Each read takes the next entry. A .png followed by a .sprite becomes the image and
        // SpriteData of the same Sprite.
        t = 0;
        mainImage = images[t++].toImage();
        mainSprite = new SpriteData(images[t++]);
        mainPanel = new Sprite(mainImage, mainSprite);
        buyLabel = FrameStrip.create(images[t++].toImage(), 1, 10);
        sellLabel = FrameStrip.create(images[t++].toImage(), 1, 11);
        buyImage = images[t++].toImage();
        sellImage = images[t++].toImage();
        cursorImage = images[t++].toImage();
        spriteCursor = new SpriteData(images[t++]);
        cursorPanel = new Sprite(cursorImage, spriteCursor);
        coinImage = images[t++].toImage();
        arrowImage = images[t++].toImage();
        detailImage = images[t++].toImage();
        detailSprite = new SpriteData(images[t++]);
        detailPanel = new Sprite(detailImage, detailSprite);
        detailPanel.setAnimation(0);
        badgeImage = FrameStrip.create(images[t++].toImage(), 1, 10);
        
        //设置加载标记
        loaded = true;
    }
    
    public ItemGrid getScene() {
        return scene;
    }
    
    /**
     * The new grid is refreshed at once, so a null grid is not accepted here.
     */
    public void setScene(ItemGrid scene) {
        this.scene = scene;
        this.scene.refresh();
    }
    
    /**
     * Entering mode 2 rebuilds the tip for the current cell; other modes only store the value.
     * Since close() goes through here, every return to browsing refreshes the tip.
     */
    public void setMode(byte mode) {
        this.mode = mode;
        
        switch (mode) {
        case 2:
            updateTip();
            break;
        }
    }
    
    public byte getMode() {
        return mode;
    }
    
    //通用的按键处理
    public void update() {
        
        switch (scene.getType()) {
        case 1:
            handleBag();
            break;
            
        case 2:
            handleShop();
            break;
            
        case 3:
            handleSkill();
            break;
            
        case 4:
            handleTitles();
            break;
            
        // the option list only moves; ShopView handles its keys
        case 5:
            handleBuy();
            break;
        }
        
        // Clearing after the handler means each press is acted on in one frame only.
        Input.instance.clear();
    }
    
    /**
     * Moves the cursor one cell for the first arrow key found, checked in the order left, right,
     * up, down. With no arrow pressed, nothing changes.
     */
    public void handleBuy() {
        
        //左方向键
        if (Input.instance.isPressed(Keys.LEFT)) {
            // At an edge the linked neighbour grid is tried first. When switchTo succeeds, the
            // method returns at once and skips the refresh and tip of the old grid. When it
            // returns false, the code still falls through to the move.
            if (scene.cells.atLeftEdge() && scene.switchTo(scene.leftGrid)) 
            {
                
                return;
            }
            
            // The selection is dropped before the move; the refresh after the branches runs on the
            // moved cursor.
            scene.deselect();
            scene.cells.moveLeft();
            
            
        }
        //右方向键
        else if (Input.instance.isPressed(Keys.RIGHT)) {
            
            if (scene.cells.atRightEdge() && scene.switchTo(scene.rightGrid)) 
            {
                
                return;
            }
            scene.deselect();
            scene.cells.moveRight();
            
            
        }
        //上方向键
        else if (Input.instance.isPressed(Keys.UP)) {
            
            if (scene.cells.atTopEdge() && scene.switchTo(scene.upGrid)) 
            {
                
                return;
            }
            
            scene.deselect();
            scene.cells.moveUp();
            
            
        }
        //下方向键
        else if (Input.instance.isPressed(Keys.DOWN)) {
            
            if (scene.cells.atBottomEdge() && scene.switchTo(scene.downGrid)) 
            {
                
                return;
            }
            
            scene.deselect();
            scene.cells.moveDown();
            
        } else {
            // No arrow key was pressed, so the selection and tip are kept without a refresh.
            return;
        }
        // The grid is refreshed after the move and before updateTip, which reads its selection and
        // cursor cell.
        scene.refresh();
        updateTip();
        
        
    }
    
    /**
     * Handles bag keys by mode. Mode 2 browses and uses or sells, mode 3 confirms use, mode 5
     * dismisses a message, mode 7 picks the amount to sell, and mode 8 confirms the sale.
     */
    private void handleBag() {
        
        switch (mode) {
        case 2:
            handleBuy();
            // Runs after navigation in the same frame, so FIRE acts on the cell the cursor has
            // just reached.
            confirmUse();
            // The left soft key on an item in the bag starts selling it (mode 7).
            if (Input.instance.isPressed(Keys.OK) || GameView2.getInstance().isKeyPressed(Keys.OK)) {
                startSelling();
            }
            break;
        case 3:
            this.handleModeThree();
            break;
        case 5:
            if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
                close();
            }
            break;
        case 7:
            // FIRE asks for confirmation and moves to mode 8, but handleQuantity still runs in
            // this frame, so a BACK pressed together with it would return to browsing.
            if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
                Panel.getInstance().setTitle("您确定要出售商品吗？");
                setMode((byte)8);
            }
            handleQuantity();
            break;
        case 8:
            handleSellConfirm();
            break;
        }
    }
    
    /**
     * Up to the whole count of the cell can be sold; the amount starts at 1.
     */
    private void startSelling() {
        // Empty cells and counts of zero or less are ignored, so the picker's maximum is at least
        // 1.
        if (!scene.hasSelection() || scene.getSelected().getCount() <= 0) {
            return;
        }
        inventory.setMax(scene.getSelected().getCount());
        inventory.setValue(1);
        setMode((byte)7);
    }
    
    /**
     * FIRE is accepted from both Input and GameView2, the same pair every handler here checks.
     */
    public void confirmUse() {
        if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
            tryUse();
        }
    }
    
    /**
     * A cell with a positive count goes through checkItemUsable. A usable item asks for
     * confirmation in mode 3; otherwise mode 5 shows the refusal the check put in the title. A
     * count of zero or less skips the check and confirmation and uses one item at once.
     */
    private void tryUse() {
        int i;
        
        if (!scene.hasSelection()) {
            return;
        }
        
        if (scene.getSelected().getCount() > 0) {
            if (checkItemUsable()) {
                Panel.getInstance().setTitle("是否要使用这个物品？");
                setMode((byte)3);
            } else {
                setMode((byte)5);
            }
        } else {
            i = 1;
            useItem(i);
        }
    }
    
    /**
     * Confirm handler shared by the bag and skill grids. FIRE uses one of the selected item
     * through openBuyMenu and returns to browsing; BACK only returns.
     */
    private void handleModeThree() {
        if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
            openBuyMenu();
        }
        else if (Input.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK)) {
            close();
        }
    }
    
    /**
     * Tests the player against the item's effect type and puts any refusal in the panel title.
     * Type 11 needs the status from getStatusId to be present, 3 needs health below full, 5 needs
     * power below full, 4 needs no pending entry with the item's code, and 7 needs PowerTable
     * entry 1001 to hold a value other than 4. Any other type is usable.
     */
    private boolean checkItemUsable() {
        int id;
        ItemData itemInfo;
        byte effectType;
        PlayScreen mapScene;
        
        boolean usable = true;
        // Reset on every check, so the flag reflects only the item checked last.
        this.sellEnabled = true;
        id = scene.getSelected().getId();
        itemInfo = TextTable.getInstance().getItem(id);

        mapScene = World.getInstance().player;
        //效果类型为中毒效果
        if (itemInfo.info.effectType == 11) {
            effectType = (byte)(itemInfo.info.getStatusId());
            if (!mapScene.statuses.has(effectType)) {
                Panel.getInstance().setTitle("您没有中毒！");
                usable = false;
            }
        }
        else {
            if (itemInfo.info.effectType == 3) {
                if (mapScene.health.isFull()) {
                    Panel.getInstance().setTitle("您的生命值是满的！");
                    usable = false;
                }
            }
            else {
                if (itemInfo.info.effectType == 5) {
                    if (mapScene.power.isFull()) {
                        Panel.getInstance().setTitle("您的兴奋值是满的！");
                        usable = false;
                    }
                }
                else {
                    if (itemInfo.info.effectType == 4) {
                        if (mapScene.hasPendingId(itemInfo.info.code)) {
                            Panel.getInstance().setTitle("您已经装备复活道具了！");
                            usable = false;
                        }
                    }
                    else {
                        if (itemInfo.info.effectType == 7) {
                            if (PowerTable.get().getEntry(1001).value == 4) {
                                Panel.getInstance().setTitle("您已经处于亢奋状态了！");
                                usable = false;
                            }
                            else {
                                // For effect type 7 this clears sellEnabled, which later stops
                                // showItemInfo from spawning the second effect on the player;
                                // the next check sets it again.
                                this.sellEnabled = false;
                            }
                        }
                    }
                }
            }
        }
        
        return usable;
    }
    
    /**
     * FIRE sells the amount chosen in the picker; BACK returns to browsing with nothing sold.
     */
    private void handleSellConfirm() {
        if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
            confirmSell();
        }
        else if (Input.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK)) {
            close();
        }
    }
    
    private void confirmSell() {
        // The picker holds a value from 1 up to the cell count that startSelling set. setMode(2)
        // below rebuilds the tip after the sale.
        int quantity = inventory.getValue();
        
        sellItems(quantity);
        setMode((byte)2);
    }
    
    /**
     * Pays half the price per unit, halved before multiplying, so an odd price loses a coin on
     * each unit: price 15 and quantity 3 give 15/2 = 7, times 3 = 21 coins. The cell count is
     * lowered before the money is added.
     */
    private void sellItems(int quantity) {
        
        ItemCell item = scene.getSelected();
        
        item.decrease(quantity);
        
        int cost = TextTable.getInstance().getItem(item.getId()).info.getPrice()/2 * quantity;
        World.getInstance().player.addMoney(cost);
    }
    
    /**
     * Handles shop keys by mode. Mode 2 browses and FIRE starts a purchase, mode 6 picks the
     * amount, mode 3 confirms, and mode 5 dismisses a message.
     */
    private void handleShop() {
        switch (mode) {
        case 2:
            handleBuy();
            handleBuyItems();
            break;
        case 3:
            handleBuyConfirm();
            break;
        case 5:
            if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
                close();
            }
            break;
        case 6:
            if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
                Panel.getInstance().setTitle("您确定要购买这些商品吗？");
                setMode((byte)3);
            }
            handleQuantity();
            break;
        }
    }
    
    /**
     * LEFT raises the amount by one and RIGHT lowers it, never below 1. No upper check is made
     * here; the only limit given is the maximum set on the picker by canBuy or startSelling.
     */
    private void handleQuantity() {
        
        //左方向键
        if (Input.instance.isPressed(Keys.LEFT)) {
            inventory.increase(1);
        }
        //右方向键
        else if (Input.instance.isPressed(Keys.RIGHT)) {
            if (inventory.getValue() > 1) {
               inventory.decrease(1);
            }
        }
        else if (Input.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK)) {
            close();
        }
    }
    
    /**
     * Both branches end in close(), so the mode goes back to 2 whether the purchase is made or
     * cancelled.
     */
    public void handleBuyConfirm() {
        if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
            int quantity = inventory.getValue();
            buyItems(quantity);
            close();
        }
        else if (Input.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK)) {
            close();
        }
    }
    
    /**
     * Adds quantity to the item data and takes price times quantity coins: price 30 and quantity 3
     * take 90. The shop cell's count is lowered only while positive, so a count of zero or less is
     * left unchanged. Effect 45 is then spawned at the grid's anchor.
     */
    private void buyItems(int quantity) {
        if (!scene.hasSelection()) {
            return;
        }
        
        ItemCell item = scene.getSelected();
        int id = item.getId();
        
        ItemData itemInfo = TextTable.getInstance().getItem(id);
        PlayScreen mapScene = World.getInstance().player;
        
        int value = itemInfo.info.getPrice();
        itemInfo.add(quantity);
        mapScene.spendCoins(value*quantity);
        
        if(item.getCount() > 0){
            item.decrease(quantity);
        }
        Point anglePoint = getInstance().getScene().getAnchor();
        EffectManager.getInstance().spawn((byte) 45, (byte) 4, anglePoint.x, anglePoint.y).setActive(true);
    }
    
    
    
    /**
     * Acts only on a valid selected cell. It calls use on the item data, spawns the effects, then
     * lowers the cell count by quantity. Returns whether it acted.
     */
    private boolean useItem(int quantity) {
        if (!scene.hasSelection()) {
            return false;
        }
        
        ItemCell item = scene.getSelected();
        
        if (item.isValid()) {
            ItemData itemInfo = TextTable.getInstance().getItem(item.getId());
            itemInfo.use();
            
            showItemInfo(itemInfo);
            
            item.decrease(quantity);
            return true;
        }
        return false;
    }
    
    /**
     * Effect types 13 and 2 spawn nothing. Every other type spawns effect 33 at the grid anchor
     * and, while sellEnabled is set, effect 1 at the player's position with the player's id.
     */
    private void showItemInfo(ItemData itemInfo) {
        Point anglePoint;
        
        if (itemInfo.info.effectType == 13 || itemInfo.info.effectType == 2) {
            
            return;
        }
        
        anglePoint = getInstance().getScene().getAnchor();
        EffectManager.getInstance().spawn((byte)33, (byte) 4, anglePoint.x, anglePoint.y).setActive(true);
        // Items used without a check, such as counts of zero or less in tryUse, see whatever value
        // the last checkItemUsable call left.
        if(sellEnabled)
        {
            Entity status = World.getInstance().player;
            EffectManager.getInstance().spawn((byte)1, status.getId(), status.getX(), status.getY());
        }
    }
    
    /**
     * With a selection, canBuy passing opens the amount picker in mode 6; otherwise mode 5 shows
     * the message canBuy set. With no selection, nothing happens.
     */
    private void tryBuy() {
        if (scene.hasSelection()) {
            if (canBuy()) {
                //set Buy Item Mode
                setMode((byte)6);
            } else {
                setMode((byte)5);
            }
        }
    }
    
    private boolean canBuy() {
        int maxOverlap;
        int capacity;
        int cost;
        int gold;
        int count;
        int id;
        ItemData itemInfo;
        PlayScreen mapScene;
        ItemCell haveItem;
        ItemCell item;
        
        item = scene.getSelected();
        id = item.getId();
        itemInfo = TextTable.getInstance().getItem(id);
        mapScene = World.getInstance().player;
        // Looks for the same item in the bag grid. A single stack there holds at most 10.
        haveItem = MenuScreen.getInstance().bagGrid.cells.findItem(id);
        
        maxOverlap = 10;
        if (haveItem == null) {
            capacity = maxOverlap;
        } else {
            // With 7 held, 3 more fit; with 10 or more held, the purchase is refused.
            capacity = maxOverlap - haveItem.getCount();
            if (capacity <= 0) {
                Panel.getInstance().setTitle("您的背包中不能存放更多此类物品");
                
                return false;
            }
        }
        cost = itemInfo.info.getPrice();
        gold = mapScene.coins.getValue();
        
        if (cost > gold) {
            Panel.getInstance().setTitle("您的金钱不足！");
            return false;
        }
        
        // at most what the money allows, the shop stock and the free bag space
        count = item.getCount();
        // Example: 250 coins at cost 30 give 8, shop stock 5 lowers it to 5, and capacity 3 lowers
        // it to 3. Stock of zero or less sets no limit. Because cost does not exceed gold and each
        // cap is at least 1, the result is at least 1.
        quantity = gold / cost;
        if (count > 0) {
            quantity = quantity < count ? quantity : count;
        }
        quantity = quantity < capacity ? quantity : capacity;
        
        inventory.setMax(quantity);
        inventory.setValue(1);
        listPanel.select(1, 1);
        
        return true;
    }
    
    private void handleBuyItems() {
        if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
            tryBuy();
        }
    }
    
    /**
     * Modes 3, 5 and 8 are the ones for which paint draws the dialog frame.
     */
    public boolean isBusy() {
        if (mode == 3 || mode == 5 || mode ==8) {
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Uses one of the selected item, then returns to browsing through setMode, which rebuilds the
     * tip.
     */
    public void openBuyMenu() {
        int i;
        
        i = 1;
        useItem(i);
        setMode((byte)2);
    }
    
    /**
     * Every finish and cancel path ends here. Going through setMode also rebuilds the tip.
     */
    public void close() {
        setMode((byte)2);
    }
    
    public void paint(Graphics g) {
        if (isBusy()) {
            
            Panel.getInstance().drawFrame(g);
        }
    }
       
    /**
     * Nothing is drawn without a grid or in modes 0 and 4. The frame sits one pixel up and left of
     * the cell position.
     */
    public void paintCursor(Graphics g) {
        if (scene == null)
            return;
        
        if (mode == 4 || mode == 0) {
            return;
        }
        
        Point anchor = getCursorCell();
        
        cursorPanel.draw(g, anchor.x-1, anchor.y-1);
    }
    
    /**
     * Visits every visible cell, columns first..last and rows getFirstRow..getLastRow, and passes
     * offsets from the first visible cell. A grid scrolled to column 3 therefore draws column 3 at
     * offset 0.
     */
    public void paintGrid(Graphics g, ItemGrid grid) {
        int startPosX = grid.cells.first();
        int endPosX = grid.cells.last();
        int startposY = grid.cells.getFirstRow();
        int endPosY = grid.cells.getLastRow();
        for (int j = startPosX; j <= endPosX; j++) {
            for (int k = startposY; k <= endPosY; k++) {
                Point anchor = grid.cellPosition(j-startPosX, k-startposY);
                
                paintItem(g, grid.getItem(j, k), anchor.x, anchor.y);
            }
        }
    }

    /**
     * The icon is drawn 11 right and 20 down from the cell, then released. The count badge appears
     * only for counts above 0, at the cell origin.
     */
    private void paintItem(Graphics g, ItemCell item, int x, int y) {
        if (item == null)
            return;
        
        if (item.isValid()) {
            if (item.icon != null) {
                item.icon.draw(g, x + 11, y + 20);
                item.icon.release();
            }

            // draw badge
            if (badgeImage != null && item.getCount() > 0) {
                badgeImage.drawNumber(g, item.count, x, y, 1, 20);
            }
        }
    }
    
    /**
     * Fills area 0 with solid brown and area 1 with a panel bar before mainPanel.paint, so the
     * sprite's art lies on top of both.
     */
    public void paintPanel(Graphics g, int left, int top) {
        mainPanel.setPosition(left, top);
        
        g.setColor(0x643E1D);
        mainPanel.getArea(0).fill(g);
        Rect battleInfoArea = mainPanel.getArea(1);
        Panel.fillBar(g, battleInfoArea.x, battleInfoArea.y, battleInfoArea.width, battleInfoArea.height, 0, 60, true);
        
        mainPanel.paint(g);
        
    }
    
    /**
     * Builds the tip for the cell under the cursor. The text source depends on the grid type.
     */
    public void updateTip() {
        int id;
        ItemInfo skillDesc;
        
        Point anchor = getCursorCell();
        
        tipAnchor = new Point();
        tipAnchor.y = anchor.y;
        tipAnchor.x = anchor.x;
        
        
        if (!scene.hasSelection()) {
            this.tipTitle = null;
            this.tipText = null;
            return;
        }
        
        id = scene.getSelected().getId();
        
        // Titles not yet obtained carry negative ids (see checkSerial), so the sign is dropped
        // before the catalogue lookup.
        if (scene.getType() == 4) {
            if (id < 0) { id = -id; }
            
            skillDesc = ItemCatalog.getInstance().getInfo(id);
            tipTitle = skillDesc.description;
            tipText = skillDesc.name;
        }
        else if (scene.getType() == 3) {
            if (id != 0) {
                tipText = TextTable.getInstance().getName(id);
                tipTitle = TextTable.getInstance().getDescription(id, scene.getType());
                // A learned skill book shows this fixed notice in place of its description.
                if (hasLearned(id)) {
                    tipTitle = "\\y1您已经学习了这个技能";
                }
            }
            else {
                // Id 0 clears the body text, so no tip is shown. tipText keeps the previous name,
                // but both paint methods return on a null tipTitle.
                tipTitle = null;
            }
        }
        else if (scene.getType() == 5) {
            // The option list takes its name and price text from ShopView.
            tipText = ShopView.getInstance().getCurrentName();
            tipTitle = ShopView.getInstance().getPriceText();
        }
        else {
            if (id != 0) {
                tipText = TextTable.getInstance().getName(id);
                tipTitle = TextTable.getInstance().getDescription(id, scene.getType());
            }
            else {
                tipTitle = null;
            }
        }
        
        // With no body text, showTip is skipped and the old tipRect stays, but the paint methods
        // return early.
        if (tipTitle != null) {
            showTip(tipTitle, tipAnchor);
        }
    }
    
    /**
     * Maps the twelve skill book ids listed to the PowerTable slot of the same number, 1 to 11 and
     * 14. Any other id counts as not learned.
     */
    private boolean hasLearned(int id) {
        boolean learned;
        PowerTable skillList;
        
        learned = false;
        skillList = PowerTable.get();
        if (id == SkillItems.SKILL_BOOK_1) {
            learned = skillList.isUnlocked(1);
        }
        else if (id == SkillItems.SKILL_BOOK_2) {
            learned = skillList.isUnlocked(2);
        }
        else if (id == SkillItems.SKILL_BOOK_3) {
            learned = skillList.isUnlocked(3);
        }
        else if (id == SkillItems.SKILL_BOOK_4) {
            learned = skillList.isUnlocked(4);
        }
        else if (id == SkillItems.SKILL_BOOK_5) {
            learned = skillList.isUnlocked(5);
        }
        else if (id == SkillItems.SKILL_BOOK_6) {
            learned = skillList.isUnlocked(6);
        }
        else if (id == SkillItems.SKILL_BOOK_7) {
            learned = skillList.isUnlocked(7);
        }
        else if (id == SkillItems.SKILL_BOOK_8) {
            learned = skillList.isUnlocked(8);
        }
        else if (id == SkillItems.SKILL_BOOK_9) {
            learned = skillList.isUnlocked(9);
        }
        else if (id == SkillItems.SKILL_BOOK_10) {
            learned = skillList.isUnlocked(10);
        }
        else if (id == SkillItems.SKILL_BOOK_11) {
            learned = skillList.isUnlocked(11);
        }
        else if (id == SkillItems.SKILL_BOOK_14) {
            learned = skillList.isUnlocked(14);
        }
        
        return learned;
    }
    
    /**
     * Converts the cursor to offsets from the first visible column and row: cursor column 5 with
     * first visible column 3 gives column offset 2.
     */
    public Point getCursorCell() {
        
        // position of the cursor relative to the first visible cell
        int left = scene.cells.first();
        int right = scene.cells.current();
        int top = scene.cells.getFirstRow();
        int bottom = scene.cells.getRow();
        
        return scene.cellPosition(right - left, bottom - top);
    }
    
    /**
     * The box is 90 wide, with a 24-pixel name strip above a 60-pixel body. The text is laid out
     * to that width first, and the left edge is pulled in so the box stays on screen.
     */
    public void showTip(String text, Point anchor) {
        int itemDialogHeight;
        Panel panel;
        
        panel = Panel.getInstance();
        int itemDialogWidth = 90, tipHeight = 24;
        panel.tipBody = panel.tipView.layoutText(text, itemDialogWidth);
        itemDialogHeight = 60;
        int left = anchor.x, top = anchor.y;
        if (left + itemDialogWidth > Screen.width) {
            left = Screen.width - itemDialogWidth;
        }
        
        // With room below, the box goes 30 under the anchor; otherwise it goes above if it fits,
        // and stays at the anchor if neither fits. Example: screen height 320 and anchor y 250
        // give 360, which is too low, and 166 > 0, so top becomes 250 - 90 = 160.
        if (top + 50 + itemDialogHeight < Screen.height) {
            top = top + 30;
        } else {
            if (top - tipHeight - itemDialogHeight > 0) {
                top = top - 30 - itemDialogHeight;
            }
        }
        
        // The panel's text goes into the body only, below the name strip. tipRect is then replaced
        // with the whole box, which the paint methods use.
        tipRect = new Rect(left, top + tipHeight, itemDialogWidth, itemDialogHeight);
        panel.moveCursor(0xC4C4C4, 0x393939, (byte)0);
        
        panel.resetView(panel.tipBody, tipRect);

        tipRect = new Rect(left, top, itemDialogWidth, itemDialogHeight + tipHeight);
    }
    
 // 绘制物品提示
    public void paintTip(Graphics g) {
        int offsetX, offsetY;
        
        // Drawn only while browsing, with a selection and body text.
        if (!isBuyMode()) { return; }
        if (!scene.hasSelection()) { return; }
        if (tipTitle == null) { return; }
        
        offsetX = tipRect.x;
        offsetY = tipRect.y;
        
        // The background reaches 4 pixels left and 3 up of the box and is 6 pixels wider and
        // taller.
        Panel.fillBar(g, offsetX-4, offsetY-3, tipRect.width+6, tipRect.height+6, 0, 60, true);
        
        // draw item icon
        scene.getSelected().icon.drawFrame(g, 0, 0, offsetX+10, offsetY+20);
        
        // draw item name
        g.setColor(0xFFFF00);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the name's top-left corner sits 24 pixels
        // right of the box edge, next to the icon.
        g.drawString(tipText, offsetX + 24, offsetY, 20);
        
        // draw item property
        Panel.getInstance().paint(g);
        Panel.getInstance().scrollTo(-2);
    }
    
    // 绘制物品提示
    public void paintTipText(Graphics g) {
        // Same as paintTip, but it draws no icon and needs no selection.
        int offsetX, offsetY;
        
        if (!isBuyMode()) { return; }
        if (tipTitle == null) { return; }
        
        offsetX = tipRect.x;
        offsetY = tipRect.y;
        
        Panel.fillBar(g, offsetX-4, offsetY-3, tipRect.width+6, tipRect.height+6, 0, 60, true);
        
        // draw item name
        g.setColor(0xFFFF00);
        // The shift binds looser than the minus, so this is (width - 4 * charWidth) / 2, which
        // centres a four-character name: width 90 and charWidth 12 give 21.
        g.drawString(tipText, offsetX + (tipRect.width - (Draw.charWidth<<2) >> 1), offsetY, 20);
        
        // draw item property
        Panel.getInstance().paint(g);
        Panel.getInstance().scrollTo(-2);
    }
    
    /**
     * True only in mode 2, the browsing mode.
     */
    private boolean isBuyMode() {
        if (mode == 2) {
            return true;
        }
        
        return false;
    }
    
    public void paintSellButton(Graphics g) {
        int x, y, halfH, labelWidth, lineLength;
        
        // Shown only while picking an amount: mode 6 in the shop grid or mode 7 in the bag grid.
        if (!isSellable()) {
            return;
        }
        
        // Relies on tipAnchor from updateTip; the button sits 40 pixels below the cursor cell.
        x = tipAnchor.x;
        y = tipAnchor.y + 40;
        
        Panel.fillBar(g, x - 30, y - 10, 80, 30, 0xFFA500, 80, true);
        
        listPanel.prepare();
        listPanel.paintLabels(g, sellLabel, x, y);
        
        y -= 3;
        labelWidth = listPanel.getWidth();
        // halfH is the vertical middle of the number field, taken after y moves up 3. The two
        // detail frames, the label or coin, and the arrow are all lined up on it.
        halfH = y + (listPanel.getHeight() >> 1);
        
        lineLength = 23;
        detailPanel.drawFrame(g, 0, 0, x + lineLength, halfH - 1);
        detailPanel.drawFrame(g, 0, 1, x + lineLength, halfH + 1);
        
        if (scene.getType() == 1) {
            Draw.drawShadowText(g, "出售", x - 2, halfH - Draw.fontHeight/2, 0xFFFF00, 0, 24);
        } else {
            // Anchor 0x08 | 0x02 is RIGHT | VCENTER, so the coin ends just left of the number;
            // 0x04 | 0x02 below is LEFT | VCENTER for the arrow after it.
            g.drawImage(coinImage, x - 2, halfH, 0x08 | 0x02);
        }
        
        g.drawImage(arrowImage, x + labelWidth + 12, halfH, 0x04 | 0x02);
        
    }
    
    private boolean isSellable() {
        if (mode == 6 && scene.getType() == 2) {
            return true;
        }
        
        if (mode == 7 && scene.getType() == 1) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Handles title keys by mode. Mode 2 browses, FIRE starts equipping and BACK triggers the
     * right button with 29; mode 3 confirms; mode 5 dismisses a message.
     */
    private void handleTitles(){
        
        switch (mode) {
        case 2:
            handleBuy();
            if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
                tryEquip();
            }
            if (Input.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK)) {
                GameView2.getInstance().rightButton.trigger(29);
            }
            Input.instance.clear();
            break;
        case 3:
            handleEquip();
            break;
        case 5:
            if ( Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE) ) {
                close();
            }
            break;
        }
    }

    
    /**
     * Titles already obtained ask for confirmation in mode 3; others show the message from
     * checkSerial in mode 5.
     */
    private void tryEquip() {
        if (!scene.hasSelection()) { return; }
        if (checkSerial()) {
            Panel.getInstance().setTitle("是否要装备这个称号？");
            setMode((byte)3);
        } else {
            setMode((byte)5);
        }

    }
    
    /**
     * FIRE equips through unequip and returns to browsing; BACK only returns.
     */
    private void handleEquip() {
        if ( Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE) ) {
            unequip();
            close();
        } else if ( Input.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK) ) {
            close();
        }
    }

    
    /**
     * Passes the selected id without its sign to ItemCatalog.equip.
     */
    private void unequip() {
        int pos;
        
        if (!scene.hasSelection()) {
            
            return;
        }
        
        pos = Math.abs(scene.getSelected().getId());
        ItemCatalog.getInstance().equip(pos);
    }

    
    /**
     * A negative id marks a title not yet obtained and puts the refusal in the panel title.
     */
    private boolean checkSerial() {
        boolean canEquip;
        
        canEquip = true;
        
        if (scene.getSelected().getId() < 0) {
            Panel.getInstance().setTitle("还没有得到这个称号！");
            canEquip = false;
        }
        return canEquip;
    }
    
    /**
     * Has the same shape as handleTitles, but confirming in mode 3 goes through handleModeThree,
     * so useItem on the selected cell is the only action taken.
     */
    private void handleSkill() {

        switch (mode) {
        case 2:
            handleBuy();
            if (Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE)) {
                trySkill();
            }
            if (Input.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK)) {
                GameView2.getInstance().rightButton.trigger(29);
            }
            Input.instance.clear();
            break;
        case 3:
            handleModeThree();
            break;
        case 5:
            if ( Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE) ) {
                close();
            }
            break;
        }

    }
    
    // *****************************************
    //          SKILL
    // *****************************************
    
    private void trySkill() {
        if (!scene.hasSelection()) { return; }
        if (canLearnSkill()) {
            Panel.getInstance().setTitle("是否要购买这个技能？");
            setMode((byte)3);
        } else {
            setMode((byte)5);
        }

    }
    
    /**
     * Checks in order whether the skill is already unlocked, then coins, then experience (score).
     * Only the first failing check sets the message, and no values are changed.
     */
    private boolean canLearnSkill() {
        int itemId, cost, expCost, gold, exp, skillId;
        ItemData itemInfo;
        
        boolean canLearn = true;
        itemId = scene.getSelected().getId();
        itemInfo = TextTable.getInstance().getItem(itemId);
        cost = itemInfo.info.getPrice();
        expCost = itemInfo.info.getExpCost();
        
        gold = World.getInstance().player.coins.getValue();
        exp = World.getInstance().player.score.getValue();
        
        skillId = itemInfo.info.getSkillId();
        if ( PowerTable.get().isUnlocked(skillId) ) {
            Panel.getInstance().setTitle("您已经不能购买这个物品了!");
            canLearn = false;
        } else if (gold < cost) {
            Panel.getInstance().setTitle("您的金钱不足！");
            canLearn = false;
        } else if (exp < expCost) {
            Panel.getInstance().setTitle("您的经验不足！");
            canLearn = false;
        }
        
        return canLearn;
    }
    
    /**
     * Measures one digit with "5", the full-width comma, and a line height of baseline plus 2.
     * listPanel gets two digits of that size, and the picker is linked to it so its value appears
     * there.
     */
    private void initFonts() {
        Font spaceFont;
        int digitWidth, commaWidth, fontHeight;
        
        spaceFont = Draw.getFont();
        digitWidth = spaceFont.stringWidth("5");
        commaWidth = spaceFont.stringWidth("，");
        fontHeight = spaceFont.getBaselinePosition() + 2;
        
        this.listPanel = new NumberField(2, digitWidth, commaWidth,
                fontHeight, 2, 0, 1, 2, true, false);
        
        this.inventory = new QuantitySelector();
        this.inventory.setList(listPanel);
    }
    
    /**
     * Seven digits, sized from the buyLabel frames and buyImage width, with a line height of frame
     * height plus 2.
     */
    private void initBuyList() {
        int digits, charWidth, imageWidth, lineHeight;
        
        if (buyList == null) {
            digits = 7; 
            charWidth = buyLabel.getFrameWidth();
            imageWidth = buyImage.getWidth();
            lineHeight = buyLabel.getFrameHeight() + 2;

            buyList = new NumberField(digits, charWidth, imageWidth, lineHeight, 0, 0,
                    1, 2, true, true);
        }
    }
    
    public void paintBuyList(Graphics g, int left, int top) {
        int x, y;
        
        y = 0;
        x = buyList.getHeight();
        
        // buyList shows the player's experience
        buyList.select(World.getInstance().player.score.getValue(), 0);
        buyList.prepare();
        buyList.paintLabels(g, buyLabel, left, top);
        buyList.paintImage(g, buyImage, left, top, y, x, 36);
    }
    
    /**
     * Built like initBuyList, but from the sell strip and image.
     */
    private void initSellList() {
        int digits, charWidth, imageWidth, lineHeight;
        
        if (sellList == null) {
            digits = 7; 
            charWidth = sellLabel.getFrameWidth();
            imageWidth = sellImage.getWidth();
            lineHeight = sellLabel.getFrameHeight() + 2;
            
            sellList = new NumberField(digits, charWidth, imageWidth, lineHeight, 0,
                    0, 1, 2, true, true);
        }
    }
    
    
    public void paintSellList(Graphics g, int left, int top) {
        int x, y;
        
        y = 0;
        x = sellList.getHeight();
        
        // sellList shows the player's money
        sellList.select(World.getInstance().player.coins.getValue(), 0);
        sellList.prepare();
        sellList.paintLabels(g, sellLabel, left, top);
        sellList.paintImage(g, sellImage, left, top, y, x, 36);
    }
    
    /**
     * Drops the images and the grid, and clears loaded so the next loadImages reloads them.
     * buyList, sellList, listPanel, the picker and mode are kept, and initLists will not rebuild
     * lists that are not null.
     */
    public void reset() {
        this.mainPanel = null;
        this.cursorPanel = null;
        
        this.sellLabel = null;
        this.buyLabel = null;
        this.badgeImage = null;
        this.sellImage = null;
        this.buyImage = null;
        this.coinImage = null;
        this.arrowImage = null;
        
        this.detailPanel = null;
        this.tempPanelF = null;
        this.tempPanelE = null;
        this.tempPanelNull = null;
        this.tempPanelM = null;
        this.scene = null;
        
        this.loaded = false;
        
    }

}
