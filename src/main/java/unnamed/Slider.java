/*
 * Moves a pair of mirrored pieces two pixels per advance, one at column and one at 30 - column,
 * both in half-cell units. stop sets the pair moving unless it is already done. Each time the row
 * changes, advance activates the board cells at both positions and writes fixed tile values into
 * the row trailing behind. After length rows the pair stops for good.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Slider implements GameConstants {
  private int dir;

  private int column;

  private int mirrorColumn;

  private int length;

  private int pos;

  private int startRow;

  private int curRow;

  private boolean active;

  private boolean moving;

  private boolean done;

  private GameField game;

  public Slider(GameField f) {
    game = f;
  }

  public void reset() {
    done = moving = false;
  }

  public void start(byte[] layout, int length, int column, int startRow) {
    active = (length > 0);
    if (active) {
      dir = (startRow < 8) ? 1 : -1;
      this.column = column;
      mirrorColumn = 30 - column;
      // Pixel y of the start row: 16r - 2r = 14r, so row 3 gives 42.
      pos = (startRow << 4) - (startRow << 1);
      this.length = length;
      this.startRow = startRow;
      curRow = startRow;
    }
  }

  public void stop() {
    if (!done) {
      moving = true;
    }
  }

  public void advance() {
    if (active && moving) {
      pos += (dir << 1);
      int oldRow = curRow;
      // When moving down, adding 13 rounds up, so the row changes as soon as the leading edge
      // enters it; e.g. pos 44 gives row 4.
      curRow = (pos + (13 * (dir > 0 ? 1 : 0))) / 14;
      if (Math.abs(curRow - startRow) >= length) {
        pos -= (dir << 1);
        moving = false;
        done = true;
      } else if (curRow != oldRow) {
        Board player = game.board;
        int[] ip = player.grid[oldRow - dir];
        int halfCol = column / 2;
        player.activate(halfCol, curRow);
        player.activate(halfCol + 1, curRow);
        int halfRow = mirrorColumn / 2;
        player.activate(halfRow, curRow);
        player.activate(halfRow + 1, curRow);
        // mirrorColumn has the same parity as column, so even columns also activate one more cell
        // to the left on each side.
        if ((mirrorColumn % 2) == 0) {
          player.activate(halfCol - 1, curRow);
          player.activate(halfRow - 1, curRow);
          ip[halfRow] = 63;
          ip[halfCol] = 63;
        } else {
          ip[halfRow] = 86;
          ip[halfCol] = 86;
          ip[halfRow + 1] = 87;
          ip[halfCol + 1] = 87;
        }
      }
    }
  }

  public void draw(Graphics g, boolean[][] canvas) {
    if (active) {
      SpriteSheet sheet = game.tilesC;
      drawPart(g, canvas, sheet, column);
      drawPart(g, canvas, sheet, mirrorColumn);
    }
  }

  private void drawPart(Graphics g, boolean[][] objChk, SpriteSheet sheet, int position) {
    int dx = 14 * position / 2 - 3;
    int dy = pos - 14 * (dir > 0 ? 1 : 0);
    sheet.drawRegion(g, (dir > 0 ? 292 : 313), 22, dx, dy, 21, 28);
    GameField.markRect(objChk, dx, dy, 21, 28);
  }
}
