/*
 * Runs a four-row scrolling main menu and an exit confirmation page as the two values of
 * screenState. In the list state, a key press only records a pendingAction, which update() applies
 * and clears on its next call. scroll keeps visibleRow, selectedRow, scrollTop and selectedItem in
 * step. render draws four items starting at scrollTop, and openUrl turns the chosen item into a
 * game state request or a platform request for url.
 */
package unnamed;

import boe.BOE;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen2 {

    /**
     * 0 means none, 1 up, 2 down and 3 activate the selected item. Key presses set it and update
     * consumes it.
     */
    private int pendingAction;
    public int selectedRow;
    private int visibleRow; //the row as displayed to the user, 0-3
    public int selectedItem; //the item number that results from scrollTop+visibleRow
    /**
     * 0 shows the item list; 1 shows the confirmation page built from titleImage, with two
     * soft-key labels.
     */
    private int screenState;
    private int scrollOffset;
    private boolean firstEntry=true;
    private int scrollTop;
    public int menuItems[];
    public int itemCount;
    private byte[][] titleImage;
    private String url;
    /**
     * This is the base frame for each visible row; the highlighted row adds 3 to its frame.
     */
    private static final int[] ROW_FRAMES = {0, 1, 1, 2};

    public MenuScreen(GameScreen screen, String url) {
        game = screen;
        screenState = 0;
        this.url = url;

        TextRenderer.selectFont(1);
        initItems();

    }

    public void reset() {

        titleImage = TextRenderer.splitLines(TextRenderer.langPages[92], 160, 1);
        selectedRow = 0;
        index = 0;

        // Starts the looping track 0 unless it is already the current track, so coming back to the
        // menu does not restart the music.
        if (firstEntry && game.soundManager.getCurrentTrack()!= 0) {

           game.soundManager.play(0, true);
        }
        firstEntry = true;

        visibleRow = 0;
        selectedItem = 0;
        scrollOffset = 0;
        scrollTop = 0;
        pendingAction = 0;
    }

    public synchronized void update() {
        switch (screenState) {
            case 0:
                switch (pendingAction) {
                    case 1:
                        scroll(-1);
                        break;
                    case 2:
                        scroll(1);
                        break;
                    case 3:
                        openUrl();
                        break;
                }

                pendingAction = 0;
                break;
        }
    }

    private synchronized void scroll(int direction) {
        // This clamps only against itemCount. A move up from row 0 yields -1, which is handled
        // below.
        visibleRow = visibleRow + direction >= itemCount ? itemCount - 1 : visibleRow + direction;

        if (direction > 0) {
            selectedRow = selectedRow + direction >= 4 ? 3 : selectedRow + direction;
        } else {
            selectedRow = selectedRow + direction <= 0 ? 0 : selectedRow + direction;
        }

        // moving past the top or bottom visible row scrolls the list instead
        if (direction < 0 && visibleRow == -1) {
            // Moving up past the top row resets the list to its start.
            visibleRow = 0;
            scrollOffset = 0;
        } else if (direction > 0 && visibleRow == 4) {
            // Example with itemCount 5: at visibleRow 3 and scrollOffset 0, DOWN gives visibleRow
            // 4, which goes back to 3; scrollOffset becomes 1 and selectedItem 4. A second DOWN
            // changes nothing, because scrollOffset is capped at itemCount - 4.
            visibleRow = 3;
            scrollOffset = scrollOffset + 1 <= itemCount - 4 ? scrollOffset + 1 : scrollOffset;
        }

        // Because scrollOffset never exceeds itemCount - 4, render's menuItems[scrollTop + i] for
        // i up to 3 stays in bounds.
        scrollTop = scrollOffset;
        selectedItem = scrollTop + visibleRow;
    }

    public synchronized void render(Graphics g, int hSpace, int vSpace) {
        // Centres the fixed 240 by 320 layout in the available area; every coordinate below is
        // relative to it.
        g.translate((hSpace - 240) / 2, (vSpace - 320) / 2);
        int verticalPadding = 320;
        game.opaqueSheet1.drawRegion(g, 0, 0, 0, 0, 240, verticalPadding);

        switch (screenState) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    final int col = scrollTop + i;

                    int frameOffset = ROW_FRAMES[i];
                    int btnX = 120;
                    int btnY = 138 + i * 33;

                    if (selectedRow == i) {
                        frameOffset += 3;
                    }

                    game.drawSegmented(g, btnX, btnY, 126, 1, frameOffset, TextRenderer.langPages[menuItems[col]]);
                }

                game.drawSegmented(g, 215, 272, 50, 1, 14, TextRenderer.langPages[5]);
                game.drawSegmented(g, 25, 272, 50, 1, 15, TextRenderer.langPages[93]);

                // Only a list longer than four items draws the scroll indicator, with a different
                // image while the list is at its top.
                if (menuItems.length != 4) {
                    if (scrollOffset == 0) {
                        game.transparentSheet1.drawRegion(g, 172, 136, 113, 263, 13, 7);
                    } else {
                        game.transparentSheet1.drawRegion(g, 172, 129, 113, 130, 13, 7);
                    }
                }
                break;

            case 1:
                TextRenderer.selectFont(1);
                TextRenderer.setCharRow(0);
                TextRenderer.drawLines(g, titleImage, 120, 153, 1, 0);

                game.opaqueSheet1.drawRegion(g, 32, 284, 16, 284, 15, 35);
                game.opaqueSheet1.drawRegion(g, 32, 284, 208, 284, 15, 35);

                TextRenderer.drawText(g, TextRenderer.langPages[15], 22, 300, 1);
                TextRenderer.drawText(g, TextRenderer.langPages[16], 218, 300, 1);
                break;
        }
    }

    private void setPendingAction(int action) {
        pendingAction = action;
    }

    public void onKeyPressed(int keyCode) {
        // Any exception from key mapping or a state request ends handling of that key silently.
        try {
            switch (screenState) {
                case 0:
                    switch (keyCode) {
                        // Raw soft-key codes are checked first, then the game-action mapping; both
                        // switches run for every key in this state.
                        case -7:
                            game.setPendingState(7);
                            screenState = 1;
                            break;
                        case -6:
                            setPendingAction(3);
                            break;
                    }

                    switch (game.getGameAction(keyCode)) {
                        case Canvas.UP:
                            setPendingAction(1);
                            break;
                        case Canvas.FIRE:
                            setPendingAction(3);
                            break;
                        case Canvas.DOWN:
                            setPendingAction(2);
                            break;
                    }
                    break;

                case 1:
                    switch (keyCode) {
                        case -7:
                            // -7 returns to the list, and -6 requests game state 2.
                            screenState = 0;
                            break;
                        case -6:
                            game.setPendingState(2);
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void openUrl() {

        // Every item except id 3 requests game state 4. Id 3 exists only when url is set, as
        // initItems shows.
        if (menuItems[selectedItem] != 3) {

            game.setPendingState(4);

        } else if (url != null) {
            try {
                // The music player is closed before url goes to the platform. A true result
                // requests state 2; a false result or an exception requests state 3.
                game.soundManager.stopPlayback(true);
                if (BOE.instance.platformRequest(url)) {
                    game.setPendingState(2);
                } else {
                    game.setPendingState(3);
                }
            } catch (Exception ex) {
                game.setPendingState(3);
            }
        }
    }

    private void initItems() {

        // itemCount must equal menuItems.length, because scroll clamps with itemCount while render
        // indexes menuItems.
        if (url != null) {
            menuItems = new int[]{0, 1, 2, 3, 4};
            itemCount = 5;
        } else {
            menuItems = new int[]{0, 1, 2, 4};
            itemCount = 4;
        }
    }

    public void onShow() {
        // Restarts the menu track only while the audio device is marked ready.
        if (game.soundManager.deviceReady) {
            game.soundManager.play(0, true);
        }
    }
}
