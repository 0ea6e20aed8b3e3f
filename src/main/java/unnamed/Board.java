/*
 * Holds a level's 16×16 grid of packed cell values and applies hits to it. tick and activate send
 * each hit through tryMove, which dispatches on the cell's behavior field to score, spawn capsules
 * or effects, and change or clear cells. Negative cells are animating, and updateBoard advances
 * each of them once per call. Every change sets the shared game.occupied flag, and draw repaints
 * only flagged cells. countFlags and countItems back isEmpty and hasItems.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Board implements GameConstants {
  /**
   * Eight neighbour offsets by index, going from left (-1,0) round through down (0,1), right (1,0)
   * and up (0,-1); updateSpread walks them in index order.
   */
  private static final int[] DX = { -1, -1, 0, 1, 1, 1, 0, -1 };

  private static final int[] DY = { 0, 1, 1, 1, 0, -1, -1, -1 };

  // Cell codes indexed by the bytes of a level grid
  private static final int[] CODES = { 0, 31543297, 29511682, 30363651, 31739908, 98848773, 165957638,
    31805447, 99241992, 166350857, -2117644278, 0, 0, 0, 21516302, 31838223, 16, 17, 18, 19, 20, 21,
    31674390, 98783255, 165892120, 233000985, 300109850, 367218715, 434327580, 501436445, 568545310,
    31786015, 32, 33, 34, 35, 36, 37, 32137254, 32112935, 0, 0, 0, 0, 30101548, 30101549, 30232622,
    30232623, 48, 49, 50, 51, 52, 53, 32137270, 32112951, 0, 0, 0, 0, 67850300, 67850301, 0, 63, 64,
    65, 66, 67, 68, 69, 32133190, 0, 0, 32067657, 32067658, 32067659, 32067660, 32067661, 32067662, 0,
    80, 81, 82, 83, 84, 85, 86, 87, 32378968, 32378969, 32378970, 32378971, 32378972, 32378973,
    32378974, 32378975, 96, 97, 98, 99, 100, 101, 0, 0, 32381032, 32381033, 32381034, 32381035,
    32381036, 32381037, 32381038, 32381039, 0, 0, 0, 0, 0, 0, 0, 0, 32395384, 32395385, 32395386,
    32395387, 32395388, 32395389, 32395390, 32395391 };

  /**
   * Indexed [row][column]. Bits 0-7 pick the tile, 8-10 the offset back to a block's origin cell,
   * 12-13 the width, 14-15 (both set) a two-tall block, 16-20 the behavior and 26-29 a counter.
   * updateBoard animates negative cells.
   */
  public int[][] grid = new int[16][16];

  private Rng random;

  /**
   * Remaining cells with bit 21 set; isEmpty is true once this reaches zero or less.
   */
  private int countFlags;

  private int countItems;

  private GameField game;

  public Board(GameField f) {
    game = f;
    random = new Rng(System.currentTimeMillis());
  }

  public void reset() {
  }

  /**
   * Needs 256 bytes, read row by row, and each byte must index CODES. Both counts restart from
   * zero, so the previous level is fully replaced.
   */
  public void load(byte[] rawGrid) {
    countItems = 0;
    countFlags = 0;
    int index = 0;
    for (int row = 0; row < 16; row++) {
      for (int column = 0; column < 16; column++) {
        byte b = rawGrid[index++];
        int value = CODES[b];
        grid[row][column] = value;
        // Byte 10 yields the same value that spawnCell writes for an item.
        if (b == 10) {
          countItems++;
        }
        if ((value & 0x00200000) != 0) {
          countFlags++;
        }
      }
    }
  }

  public boolean isEmpty() {
    return (countFlags <= 0);
  }

  public boolean hasItems() {
    return (countItems > 0);
  }

  /**
   * A cell made negative earlier in the sweep is also processed in this sweep if it lies later in
   * row-major order.
   */
  public void updateBoard() {
    boolean[][] dirty = game.occupied;
    int[][] array = grid;
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        int value = array[y][x];
        if (value < 0) {
          switch ((value & 0x001F0000) >> 16) {
            case 1:
              updateSpread(x, y, value, array, dirty);
            break;
            case 7:
              spawnCell(x, y, value, array, dirty);
            break;
            case 9:
              updateSwitch(x, y, value, array, dirty);
            break;
            case 16:
              updateDecay(x, y, value, array, dirty);
            break;
          }
        }
      }
    }
  }

  /**
   * Bits 26-29 count updates, and the cell clears at 15. On even counts it resumes the neighbour
   * scan at the direction stored in bits 12-15 and hits the first neighbour that canApply accepts,
   * through that neighbour's origin cell. Each even update therefore hits at most one neighbour,
   * and a block the hit fixed becomes a fading cell.
   */
  private void updateSpread(int x, int y, int value, int[][] array, boolean[][] dirty) {
    int growth = (value & 0x3C000000) >> 26;
    if (growth == 15) {
      array[y][x] = 0;
    } else {
      int dir = (value & 0x0000F000) >> 12;
      int d = dir;
      if ((growth & 0x00000001) == 0) {
        for (int i = d; i < 8; i++) {
          int dx = DX[d];
          int dy = DY[d];
          d++;
          int nx = x + dx;
          int ny = y + dy;
          if (nx >= 0 && ny >= 0 && nx < 16 && ny < 16) {
            int adjacent = array[ny][nx];
            if (canApply(adjacent, dy)) {
              int ox = nx - ((adjacent & 0x00000300) >> 8);
              int oy = ny - ((adjacent & 0x00000400) >> 10);
              int origin = array[oy][ox];
              if (tryMove(ox, oy, origin, 0, 0, 1)) {
                setCell(ox, oy, origin, array, 0x80100000);
                game.soundManager.play(8, false);
              }
              break;
            }
          }
        }
      }
      // Stores count+1, the next direction to try, and a tile in row 7 whose column is count/2;
      // e.g. count 4 shows column 2 and stores 5. A stored direction of 8 leaves nothing more to
      // scan.
      value &= 0xC3FF0F00;
      value |= ((growth + 1) << 26) | (d << 12) | 0x00000070 | (growth >> 1);
      array[y][x] = value;
    }
    dirty[y][x] = true;
  }

  /**
   * Draws a random cell and fills it with an item only when that cell lies within one cell of this
   * spawner, has behavior 0 and passes a further random draw; most calls do nothing.
   */
  private void spawnCell(int x, int y, int value, int[][] array, boolean[][] dirty) {
    int px = random.nextInt(16);
    if (px >= x - 1 && px <= x + 1) {
      int py = random.nextInt(16);
      if (py >= y - 1 && py <= y + 1 && (array[py][px] & 0x001F0000) == 0
        && random.nextBits(8) < 16) {
        countItems++;
        array[py][px] = -2117644278;
        dirty[py][px] = true;
      }
    }
  }

  /**
   * Runs once per wake-up from clearCell, because every path clears the sign bit and the tile
   * byte. A tile 77 with a 78 on its right, or with a 76 on its left, turns that pair into tiles
   * 74 and 75; any other tile becomes 73.
   */
  private static void updateSwitch(int x, int y, int value, int[][] array, boolean[][] dirty) {
    int tile2 = (array[y][x] & 255);
    int doneTile = 73;
    switch (tile2) {
      case 77:
        if ((array[y][x + 1] & 255) == 78) {
          array[y][x] &= 0x7FFFFF00;
          array[y][x] |= 0x4A;
          dirty[y][x] = true;
          array[y][x + 1] &= 0x7FFFFF00;
          array[y][x + 1] |= 0x4B;
          dirty[y][x + 1] = true;
        } else if ((array[y][x - 1] & 255) == 76) {
          array[y][x - 1] &= 0x7FFFFF00;
          array[y][x - 1] |= 0x4A;
          dirty[y][x - 1] = true;
          array[y][x] &= 0x7FFFFF00;
          array[y][x] |= 0x4b;
          dirty[y][x] = true;
        } else {
          array[y][x] &= 0x7FFFFF00;
          array[y][x] |= doneTile;
          dirty[y][x] = true;
        }
      break;
      default:
        array[y][x] &= 0x7FFFFF00;
        array[y][x] |= doneTile;
        dirty[y][x] = true;
      break;
    }
  }

  /**
   * Counts in bits 26-29 as updateSpread does and clears the cell at 15, so a fresh 0x80100000
   * cell vanishes on its sixteenth update.
   */
  private static void updateDecay(int x, int y, int value, int[][] array, boolean[][] dirty) {
    int decay = (value & 0x3C000000) >> 26;
    if (decay == 15) {
      array[y][x] = 0;
    } else {
      array[y][x] = (value & 0xC3FF0F00) | ((decay + 1) << 26) | 0x00000070
        | (decay >> 1);
    }
    dirty[y][x] = true;
  }

  /**
   * StageTimer and Paddle contacts never touch the grid. Fragments pass prop 2, so only item cells
   * react to them.
   */
  public void tick(Mover mover) {
    Sprite actor = mover.actor;
    if (actor instanceof StageTimer) {
      return;
    }
    if (actor instanceof Paddle) {
      return;
    }
    if (actor instanceof MotionBody) {
      MotionBody sprite2 = ((MotionBody) actor);
      switch ((mover.cellValue & 0x001F0000) >> 16) {
        case 2:
        case 11:
        case 12:
        case 13:
        case 15:
          sprite2.step = random.nextBits(15);
        break;
      }
    }
    tryMove(mover.gridX, mover.gridY, mover.cellValue, mover.dirY, mover.offsetY,
      (actor instanceof Fragment) ? 2 : 0);
  }

  /**
   * Hits the whole block covering the cell through its origin, with prop 3 so that applyShift
   * breaks it at once.
   */
  public void activate(int gx, int gy) {
    int value = grid[gy][gx];
    int ox = gx - ((value & 0x00000300) >> 8);
    int oy = gy - ((value & 0x00000400) >> 10);
    tryMove(ox, oy, grid[oy][ox], 0, 0, 3);
  }

  /**
   * mask supplies the behavior and counter fields; prop is 0 for actors, 1 for chains, 2 for
   * Fragments and 3 for activate. Returns true for behaviors 3, 4, 5, 7, 8, 9 and 14, and for 10
   * only when applyShift breaks the block; empty cells and other behaviors return false.
   */
  private boolean tryMove(int gx, int gy, int mask, int dx, int dy, int prop) {
    boolean[][] dirty = game.occupied;
    int[][] board = grid;
    boolean fixed = false;
    int value = board[gy][gx];
    if (value != 0) {
      int behavior = (mask & 0x001F0000) >> 16;
      if (prop == 2 && behavior != 7) {
        return false;
      }
      switch (behavior) {
        case 5:
        case 9:
        case 10:
        case 14:
          if (random.nextInt(12) == 6) {
            game.capsules.spawnRandom(gx, gy);
          }
        break;
      }
      switch (behavior) {
        case 1:
          // Only an inactive chain cell reacts, becoming an active spread cell that updateBoard
          // then animates.
          if (value > 0) {
            game.addScore(20);
            game.soundManager.play(8, false);
            countFlags--;
            board[gy][gx] = 0x80010000;
          }
        break;
        case 2:
          convertFlags(board, dirty);
        break;
        case 3:
          revealCell(gx, gy, mask, board, dirty);
          fixed = true;
        break;
        case 4:
          game.capsules.spawnAt(gx, gy, (mask & 0x3C000000) >> 26);
          fixed = true;
          game.soundManager.play(5, false);
          countFlags--;
          board[gy][gx] = 0;
          dirty[gy][gx] = true;
        break;
        case 5:
          fixed = true;
          game.addScore(20);
          game.soundManager.play(5, false);
          // Each of the block's cellWidth cells was counted, so all of them leave countFlags
          // together.
          countFlags -= cellWidth(mask);
          setCell(gx, gy, mask, board, 0);
          markDirty(gx, gy, mask, dirty);
        break;
        case 7:
          fixed = true;
          game.addScore(2);
          game.soundManager.play(8, false);
          countItems--;
          board[gy][gx] = 0x80100000;
        break;
        case 8:
          fixed = true;
          game.addScore(1);
          board[gy][gx] = 0;
          dirty[gy][gx] = true;
        break;
        case 9:
          clearCell(gx, gy, mask, board, dirty);
          fixed = true;
        break;
        case 10:
          fixed = applyShift(gx, gy, mask, value, board, dirty, prop);
        break;
        case 14:
          applyAction(gx, gy, value, board, dirty, dx, dy);
          fixed = true;
        break;
        case 15:
          game.capsules.spawnRandom(gx, gy);
        break;
      }
    }
    return fixed;
  }

  /**
   * Converts every behavior 11 cell at once while keeping its behavior, offsets, size and tile
   * column. A counter of 0 becomes 1 with tile row 3; any other counter sets bits 22-24 with tile
   * row 2.
   */
  private static void convertFlags(int[][] board, boolean[][] dirty) {
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        int value = board[y][x];
        if ((value & 0x001F0000) == 0x000B0000) {
          int replacement;
          if ((value & 0x3C000000) == 0) {
            replacement = 0x04000030;
          } else {
            replacement = 0x01C00020;
          }
          board[y][x] = (value & 0xC03FFF0F) | replacement;
          dirty[y][x] = true;
        }
      }
    }
  }

  /**
   * The counter picks the effect: 0 sparks, 1 sets the slider moving, 2 leaves an item, 3 spawns
   * at the cell, and 4 and 8 start bombs or fragments behind a fading cell. Any other counter just
   * empties the cell.
   */
  private void revealCell(int gx, int gy, int mask, int[][] board, boolean[][] dirty) {
    int value = 0;
    countFlags--;
    switch ((mask & 0x3C000000) >> 26) {
      case 0:
        game.sparks.burst(gx, gy);
      break;
      case 1:
        game.slider.stop();
      break;
      case 2:
        countItems++;
        value = -2117644278;
      break;
      case 3:
        game.spawner.spawnAt(gx, gy);
      break;
      case 4:
        value = 0x80100000;
        game.bombs.start();
      break;
      case 8:
        value = 0x80100000;
        game.fragments.start();
      break;
    }
    board[gy][gx] = value;
    dirty[gy][gx] = true;
  }

  /**
   * Setting a neighbour's sign bit makes the next updateBoard retile it through updateSwitch if
   * that neighbour has behavior 9. Tiles 74, 76 and 77 wake the right neighbour; tiles 75, 77 and
   * 78 wake the left one.
   */
  private void clearCell(int gx, int gy, int mask, int[][] board, boolean[][] dirty) {
    countFlags--;
    board[gy][gx] = 0;
    dirty[gy][gx] = true;
    int tile = mask & 255;
    if (tile == 77 || tile == 74 || tile == 76) {
      board[gy][gx + 1] |= 0x80000000;
    }
    if (tile == 77 || tile == 75 || tile == 78) {
      board[gy][gx - 1] |= 0x80000000;
    }
    game.addScore(20);
    game.soundManager.play(5, false);
  }

  /**
   * The third hit, or any activate call, breaks the block. Earlier hits store the new count and
   * shift each of the w tile columns by w, so a two-wide block at columns 4 and 5 then shows 6 and
   * 7. Activation adds 20 for each hit still missing: counter 0 gives 20 + 20×2 = 60.
   */
  private boolean applyShift(int gx, int gy, int mask, int value, int[][] board, boolean[][] dirty, int prop) {
    int s = 20;
    int snd = 6;
    boolean fixed = false;
    int material = (value & 0x3C000000) >> 26;
    material++;

    if (prop != 3 && material != 3) {
      board[gy][gx] = (value & 0xC3FFFFFF) | (material << 26);
      int w = (mask & 0x3000) >> 12;
      for (int i = 0; i < w; i++) {
        int fill = board[gy][gx + i] & 15;
        board[gy][gx + i] &= ~15;
        board[gy][gx + i] |= fill + w;
      }
    } else {
      s += (prop == 3 ? 20 : 0) * (3 - material);
      snd = 5;
      fixed = true;
      countFlags -= cellWidth(mask);
      setCell(gx, gy, mask, board, 0);
    }
    markDirty(gx, gy, mask, dirty);
    game.addScore(s);
    game.soundManager.play(snd, false);
    return fixed;
  }

  /**
   * Cells outside shape 0x000E4000 break at once. In that shape, a hit with dx neither -1 nor 1
   * and dy 0 breaks the cell for 40. A hit with dx -1 or dy below 0 turns it into shape 0x000E0800
   * with tile row 6, and other hits give shape 0x000E0000 with row 5. Either turned cell breaks on
   * its next hit.
   */
  private void applyAction(int gx, int gy, int value, int[][] board, boolean[][] dirty, int dx, int dy) {
    int score = 20;
    if ((value & 0x001FC800) != 0x000E4000) {
      countFlags--;
      board[gy][gx] = 0;
    } else if (dx != -1 && dy >= 0) {
      if (dx != 1 && dy <= 0) {
        score += 20;
        countFlags--;
        board[gy][gx] = 0;
      } else {
        board[gy][gx] = (value & ~0xC8F0) | 0x50;
      }
    } else {
      board[gy][gx] = (value & ~0xC8F0) | 0x860;
    }
    dirty[gy][gx] = true;
    game.addScore(score);
    game.soundManager.play(5, false);
  }

  /**
   * Writes the origin and one more cell: the cell below for a two-tall block, otherwise the cell
   * to the right unless the width field is 1. markDirty flags the same cells.
   */
  private static void setCell(int gx, int gy, int mask, int[][] board, int value) {
    board[gy][gx] = value;
    if ((mask & 0xC000) == 0xC000) {
      board[gy + 1][gx] = value;
    } else if ((mask & 0x3000) != 0x1000) {
      board[gy][gx + 1] = value;
    }
  }

  private static void markDirty(int gx, int gy, int value, boolean[][] dirty) {
    dirty[gy][gx] = true;
    if ((value & 0xC000) == 0xC000) {
      dirty[gy + 1][gx] = true;
    } else if ((value & 0x3000) != 0x1000) {
      dirty[gy][gx + 1] = true;
    }
  }

  /**
   * 2 for a two-tall block, otherwise the width field; e.g. 0x2000 gives 2.
   */
  private static int cellWidth(int value) {
    return ((value & 0xC000) == 0xC000 ? 2 : ((value & 0x3000) >> 12));
  }

  /**
   * isMovable and isSolid are true for every behavior except 8.
   */
  public static boolean isMovable(Mover mover) {
    return (mover.cellValue & 0x001F0000) != 0x00080000;
  }

  public static boolean isSolid(Mover mover) {
    return (mover.cellValue & 0x001F0000) != 0x00080000;
  }

  /**
   * dir is the neighbour's row offset. Skips empty cells, behaviors 2, 11, 13, 15 and 16, and
   * active chain cells. Shape 0x000E0800 rejects dir 1, and shape 0x000E0000 rejects dir -1.
   */
  private static boolean canApply(int value, int dir) {
    int shape;
    switch ((value & 0x001F0000) >> 16) {
      case 1:
        return (value > 0);
      case 0:
      case 2:
      case 11:
      case 13:
      case 15:
      case 16:
        return false;
      case 14:
        shape = value & 0x001FC800;
        if (shape != 0x000E4000 && (dir == -1 && shape != 0x000E0800 || dir == 1 && shape != 0x000E0000)) {
          return false;
        }
      break;
    }
    return true;
  }

  /**
   * Requires bit 24. With bit 0 of flags clear, shape 0x000E0800 is excluded as well.
   */
  public static boolean isFlagged(int value, int flags) {
    if ((value & 0x01000000) != 0) {
      return ((flags & 0x00000001) != 0) ? true : !((value & 0x001F0000) == 0x000E0000 && (value & 0x001FC800) == 0x000E0800);
    }
    return false;
  }

  /**
   * Turns item cells in rows 14 and 15 into fading cells.
   */
  public void clearBottom() {
    int[][] array = grid;
    for (int yy = 0; yy < 2; yy++) {
      int[] row = array[15 - yy];
      for (int x = 0; x < 16; x++) {
        if ((row[x] & 0x001F0000) == 0x00070000) {
          row[x] = 0x80100000;
          countItems--;
        }
      }
    }
  }

  /**
   * Draws each flagged cell as a 14-pixel square, clipped to 224 pixels. Empty cells are filled
   * black; others copy the tile at (low nibble ×14, next nibble ×14), e.g. low byte 0x23 draws
   * sheet position (42, 28). Flags are cleared afterwards.
   */
  public void draw(Graphics g, boolean[][] dirty) {
    SpriteSheet sheet = game.tilesA;
    int[][] board = grid;
    int dy = 0;
    g.setClip(0, 0, 224, 224);
    g.setColor(0x000000);
    for (int y = 0; y < 16; y++) {
      int dx = 0;
      for (int x = 0; x < 16; x++) {
        if (dirty[y][x]) {
          int value = board[y][x];
          if (value == 0) {
            g.fillRect(dx, dy, 14, 14);
          } else {
            sheet.drawRegion(g, (value & 15) * 14, ((value >> 4) & 15) * 14, dx, dy, 14, 14);
          }
          dirty[y][x] = false;
        }
        dx = dx + 14;
      }
      dy = dy + 14;
    }
  }
}
