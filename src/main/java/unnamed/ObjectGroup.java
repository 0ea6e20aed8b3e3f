/*
 * Manages a pool of Homer balls as one group. spawn puts a single ball on the player, launch
 * releases attached balls, spawnWave adds three, and changeLevel steps all their speeds through
 * STEP_SIZES. collect fills contact records for each live ball, and cleanup drops balls below the
 * field and asks the player to restart when none remain. draw paints each ball and flags its area
 * for repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ObjectGroup extends SpriteGroup implements GameConstants {
  private boolean enabled;

  private int level;

  public ObjectGroup(GameField f, int capacity) {
    super(f, capacity);
  }

  public void clear() {
    super.clear();
    enabled = true;
  }

  public void setEnabled(boolean e) {
    enabled = e;
    if (!e) {
      super.clear();
    }
  }

  /**
   * Reuses the Homer that obtain returns if there is one, otherwise allocates a new one, then
   * appends it. Callers must check capacity first, as spawnWave does through hasRoom.
   */
  public Homer obtain2() {
    Homer s = ((Homer) obtain());
    if (s == null) {
      s = (new Homer());
    }
    sprites[count++] = s;
    return s;
  }

  public void spawn() {
    Sprite player = game.player;
    Homer sprite = obtain2();
    sprite.spawn(player.x, 13664256, 229376, 229376, 0, 0);
    level = 2;
    sprite.drag = GameConstants.STEP_SIZES[level];
    sprite.setTarget(player, false);
    enabled = true;
  }

  public boolean launch() {
    boolean ok = false;
    for (int i = 0; i < count; i++) {
      ok |= ((Homer) sprites[i]).launch();
    }
    return ok;
  }

  public boolean hasRoom() {
    // Three free slots are needed because spawnWave always adds three balls.
    return (enabled && sprites.length - count >= 3);
  }

  public void spawnWave() {
    Sprite pl = game.player;
    int speed = GameConstants.STEP_SIZES[level];
    if (hasRoom()) {
      // Direction vectors depend on the player's prevX. Right of 210 pixels all three balls go
      // left; left of 5 pixels all go right; otherwise one goes left, one right and one straight
      // up.
      if (pl.prevX > (210 << 16)) {
        obtain2().init(pl.x, 13664256, -46341, -40000, speed);
        obtain2().init(pl.x, 13664256, -46341, -46341, speed);
        obtain2().init(pl.x, 13664256, -40000, -60000, speed);
      } else if (pl.prevX < (5 << 16)) {
        obtain2().init(pl.x, 13664256, 46341, -40000, speed);
        obtain2().init(pl.x, 13664256, 46341, -46341, speed);
        obtain2().init(pl.x, 13664256, 40000, -60000, speed);
      } else {
        obtain2().init(pl.x, 13664256, 46341, -46341, speed);
        obtain2().init(pl.x, 13664256, -46341, -46341, speed);
        obtain2().init(pl.x, 13664256, 0, -65536, speed);
      }
    }
  }

  public void changeLevel(int amt) {
    level = (amt > 0) ? Math.min(level + 1, GameConstants.STEP_SIZES.length - 1)
      : Math.max(level - 1, 0);
    int newSpeed = GameConstants.STEP_SIZES[level];
    for (int i = 0; i < count; i++) {
      ((Homer) sprites[i]).setSpeed(newSpeed);
    }
  }

  /**
   * Writes records into c starting at index n and returns the next free index. Every probe calls
   * c[n] before deciding whether to keep it, so c needs a spare entry past the last one used. Grid
   * contacts added in this pass are resolved against each other before the player and bricks are
   * probed.
   */
  public int collect(Mover[] c, int n) {
    Sprite[] spawnObjects = game.spawner.sprites;
    int spawnCount = game.spawner.count;
    Sprite[] exitObjects = game.movingBricks.sprites;
    int exitCount = game.movingBricks.count;
    Player2 player = game.player;
    for (int i = 0; i < count; i++) {
      Sprite sprite = sprites[i];
      if (sprite.alive) {
        for (int dir = 0; dir < 3; dir++) {
          if (c[n].beginDirection(sprite, dir)) {
            n++;
          }
        }
        for (int j = 0; j < spawnCount; j++) {
          Sprite obstacle = spawnObjects[j];
          if (obstacle.alive && c[n].beginFollow(sprite, obstacle, 2)) {
            n++;
          }
        }
        int sn = n;
        n = Mover.scanGrid(sprite, collisionMap, 4194304, c, n);
        Mover.resolveContact(sn, n, c);
        if (player.alive && c[n].beginRide(sprite, player, 4)) {
          n++;
        }
        for (int j = 0; j < exitCount; j++) {
          Sprite obstacle = exitObjects[j];
          if (c[n].beginFollow(sprite, obstacle, 2)) {
            n++;
          }
        }
      }
    }
    return n;
  }

  public void cleanup() {
    for (int i = 0; i < count; i++) {
      Sprite sprite = sprites[i];
      // Removals are marked first and flushed after the loop, so indexes stay valid while
      // iterating.
      if (sprite.prevY > 14909440) {
        markRemoved(sprite);
      }
    }
    flushRemoved();
    if (count == 0) {
      game.player.checkStart();
    }
  }

  public void draw(Graphics g, boolean[][] blocks) {
    SpriteSheet sheet = game.tilesC;
    for (int i = 0; i < count; i++) {
      Sprite sprite = sprites[i];
      // 229376 is 3.5 pixels in 16.16 fixed point, so this gives the top-left corner of the
      // 7-pixel image centred on the ball.
      int pixelX = sprite.x - 229376 >> 16;
      int pixelY = sprite.y - 229376 >> 16;
      sheet.drawRegion(g, 278, 32, pixelX, pixelY, 7, 7);
      GameField.markRect(blocks, pixelX, pixelY, 7, 7);
    }
  }
}
