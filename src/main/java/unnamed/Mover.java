/*
 * Records one contact between a moving sprite and what it hit during the current step, and turns
 * that contact into a velocity correction. Detection happens through beginDirection and rayHit
 * against a fixed boundary line, through beginFollow and beginRide against another sprite's box,
 * or through scanGrid, which fills pooled Movers from grid cells. Each detection stores limit, the
 * fraction of the step at which contact starts in 16.16 fixed point; the contact normal in dirX
 * and dirY; and, for boxes, the offsets. update then reads state to build velX and velY.
 * resolveContact adjusts a run of pooled movers after detection.
 */
package unnamed;

public final class Mover implements GameConstants {

    public int mode;
    public int state;      // 1=moving, 2=collision follow, 4=ride
    public Sprite actor;
    public Sprite target;   // or Player2
    /**
     * gridX and gridY hold the origin cell of the grid object hit, and cellValue holds that cell's
     * data word. Only scanGrid sets them.
     */
    public int gridX, gridY, cellValue;
    public int limit;       // max allowed movement fraction (65536=1.0, Integer.MAX_VALUE=unlimited)
    public int offsetX, offsetY;  // actor position relative to the collided box at contact
    /**
     * The contact normal, each component -1, 0 or 1. After sweepBox, dirX is -1 when the actor
     * struck the box's left face and 1 when it struck the right face.
     */
    public int dirX, dirY;
    /**
     * The correction computed by update, in the same fixed-point units as sprite velocities.
     */
    public int velX, velY;
    public boolean stopped;

    // Per-direction line position and normal used by beginDirection
    private static final int[] dirHalfW = {
        0, 0, 14680064, 0
    };
    /**
     * Direction 0 is the line x=0 with normal +x, direction 1 the line y=0 with normal +y,
     * direction 2 the line x=14680064 with normal -x, and direction 3 the line y=12845056 with
     * normal -y.
     */
    private static final int[] dirHalfH = {
        0, 0, 0, 12845056
    };
    private static final int[] dirDX = {1, 0, -1, 0};
    private static final int[] dirDY = {0, 1, 0, -1};

    /**
     * Mode 1: tests the actor's movement against a fixed line for the given direction.
     */
    public boolean beginDirection(Sprite actor, int direction) {
        this.actor = actor;
        this.state = 1;
        this.mode = 1;
        return rayHit(actor, dirHalfW[direction], dirHalfH[direction], dirDX[direction], dirDY[direction]);
    }

    /**
     * Sweeps the follower against another sprite's box.
     */

    public boolean beginFollow(Sprite follower, Sprite actor, int mode) {
        this.actor = follower;
        this.target = actor;
        this.state = mode;
        this.mode = 0;
        Sprite s = actor;
        // The other sprite's halfWidth and halfHeight are its half extents, and its own
        // movement this step is passed so the sweep uses relative motion.
        return sweepBox(follower, s.prevX, s.prevY, s.x, s.y, s.halfWidth, s.halfHeight);
    }

    /**
     * Mode 4: collision with a Player2 (homer ride).
     */
    public boolean beginRide(Sprite homer, Player2 target, int mode) {
        this.actor = homer;
        this.target = target;
        this.state = mode;
        this.mode = 4;
        Player2 p = target;
        return sweepBox(homer, p.prevX, p.prevY, p.x, p.y, p.halfWidth, p.halfHeight);
    }

    /**
     * Tests whether the actor's movement crosses the line through (ox,oy)
     * with normal (dx,dy). Returns true if hit, storing limit and direction.
     */
    public boolean rayHit(Sprite actor, int ox, int oy, int dx, int dy) {
        int moveX = actor.x - actor.prevX;
        int moveY = actor.y - actor.prevY;

        // dot is the component of this step's movement along the normal. A value of zero or more
        // means the actor is moving parallel to the line or away from it, so there is no hit.
        int dot = dx * moveX + dy * moveY;
        if (dot >= 0) {
            return false;
        }

        int negDot = dot * -1;
        // The line is shifted by the actor's half extent along the normal, so it is the actor's
        // leading edge that is tested against the line, not its centre.
        int toOriginX = actor.prevX - (ox + actor.halfWidth * dx);
        int toOriginY = actor.prevY - (oy + actor.halfHeight * dy);

        int cross = dx * toOriginX + dy * toOriginY;
        // cross is how far the edge starts from the line. If that is more than the distance
        // travelled toward the line, the edge does not reach it this step. Example: normal (1,0),
        // line x=0, halfWidth 5 units, prevX 6 units and x 0 give negDot 6 and cross 1, so the
        // limit is one sixth of the step (units of 65536).
        if (cross > negDot) {
            return false;
        }

        limit = FixedMath.divide(cross, negDot);
        this.dirX = dx;
        this.dirY = dy;
        return true;
    }

    /**
     * Swept AABB collision detection in fixed-point. offsetX,offsetY hold the
     * actor's position relative to the box at the moment of contact.
     */
    public boolean sweepBox(Sprite actor, int ox, int oy, int ex, int ey, int hw, int hh) {
        // Sprites that already overlap at their previous positions are ignored, so only a contact
        // that starts during this step counts.
        if (Math.abs(actor.prevX - ox) <= actor.halfWidth + hw
                && Math.abs(actor.prevY - oy) <= actor.halfHeight + hh) {
            return false;
        }

        int ax = actor.prevX, ay = actor.prevY;
        // The motion is relative to the other box, so a moving box is treated as still and only
        // the actor sweeps.
        int relDX = (actor.x - actor.prevX) - (ex - ox);
        int relDY = (actor.y - actor.prevY) - (ey - oy);

        int combW = actor.halfWidth + hw;
        int combH = actor.halfHeight + hh;

        // The Minkowski sum: the actor's centre is swept as a point through a box widened by both
        // sets of half extents.
        int minX = ox - combW, minY = oy - combH;
        int maxX = ox + combW, maxY = oy + combH;

        // Slab intersection
        int tEnter = 0, tExit = 65536;
        int tEnterY = 0;
        int enterAxisY = 0, enterAxisX = 0;

        // X slab
        if (Math.abs(relDX) < 25) {
            if (ax <= minX || ax >= maxX) {
                return false;
            }
        } else {
            int t1 = FixedMath.divide(minX - ax, relDX);
            int t2 = FixedMath.divide(maxX - ax, relDX);
            int croo;
            // After the swap, t1 is the entry time and t2 the exit time. Moving toward -x means
            // the +x face is entered first, so enterAxisY becomes 1.
            if (t1 > t2) {
                croo = t2;
                t2 = t1;
                t1 = croo;
                enterAxisY = 1;
            } else {
                enterAxisY = -1;
            }
            // Contact must start before the step ends and not before it begins, because tExit is
            // 65536 (1.0) here.
            if (tEnter > t2 || t1 > tExit) {
                return false;
            }
            // A negative entry time means the actor was already inside this slab before the step,
            // so this axis supplied no face.
            if (t1 < 0) {
                enterAxisY = 0;
            }
            tEnter = Math.max(tEnter, t1);
            tExit = Math.min(tExit, t2);
        }

        // Y slab
        if (Math.abs(relDY) < 25) {
            if (ay <= minY || ay >= maxY) {
                return false;
            }
        } else {
            tEnterY = FixedMath.divide(minY - ay, relDY);
            int t2 = FixedMath.divide(maxY - ay, relDY);
            int croo;
            if (tEnterY > t2) {
                croo = t2;
                t2 = tEnterY;
                tEnterY = croo;
                enterAxisX = 1;
            } else {
                enterAxisX = -1;
            }
            // The Y interval is checked against the window narrowed by the X slab, but tExit is
            // not narrowed further because nothing after this reads it.
            if (tEnter > t2 || tEnterY > tExit) {
                return false;
            }
            if (tEnterY < 0) {
                enterAxisX = 0;
            }
        }

        if (enterAxisY == 0 && enterAxisX == 0) {
            return false;
        }

        // At a corner with equal entry times, both normals are kept.
        if (enterAxisY != 0 && enterAxisX != 0) {
            // Both slabs entered: keep the one entered later
            if (tEnter > tEnterY) {
                enterAxisX = 0;
            } else if (tEnter < tEnterY) {
                enterAxisY = 0;
            }
        }

        // Offset along Y at the X slab's enter time
        int offY = 0;
        if (enterAxisY != 0) {
            // offY is the actor's Y position relative to the box centre at the moment it crosses
            // the X face. update uses it for side contacts.
            offY = actor.prevY - oy + FixedMath.multiply(tEnter, relDY);
        }
        // Offset along X at the Y slab's enter time
        int offX = 0;
        if (enterAxisX != 0) {
            offX = actor.prevX - ox + FixedMath.multiply(tEnterY, relDX);
        }

        // Example: a still box with hw=hh=7 at (0,0), and an actor with half extents 7 at prevX
        // -20, y 0, moving +10 (units of 65536). This gives t1=0.6 and t2=3.4, so limit 0.6, dirX
        // -1, dirY 0 and offsetY 0.
        limit = Math.max(tEnter, tEnterY);
        this.dirX = enterAxisY;
        this.dirY = enterAxisX;
        this.offsetX = offX;
        this.offsetY = offY;

        return true;

    }

    public boolean update() {
        switch (state) {
            case 1:  // Moving
                // Only grid contacts (mode 2) are checked with Board.isMovable before a correction
                // is made.
                if (mode == 2 && !Board.isMovable(this)) {
                    return false;
                }
                // The push is along the normal, at twice the actor's speed on that axis, so it
                // cancels the motion into the surface and reflects it.
                velX = dirX * Math.abs(actor.velX * 2);
                velY = dirY * Math.abs(actor.velY * 2);
                stopped = false;
                return true;

            case 2:  // Collision follow
                // The relative speed is used instead, so a follower is pushed out less when the
                // other sprite moves the same way.
                velX = dirX * Math.abs(actor.velX * 2 - target.velX);
                velY = dirY * Math.abs(actor.velY * 2 - target.velY);
                stopped = true;
                return true;

            case 4: { // Ride
                Homer homer = (Homer) actor;
                Player2 player = (Player2) target;

                if (player.catching) {
                    // The catch count goes down one per contact update and switches the catch
                    // off when it reaches zero.
                    if (--player.catchCount == 0) {
                        player.setCatch(false);
                    }
                }

                // A catching player hit on top (normal -y) near its middle, within halfWidth -
                // 229376 of centre, catches the homer. The homer is placed at a fixed height,
                // attached to the player, and no correction is returned.
                if (player.isCatching() && dirY == -1
                        && Math.abs(offsetX) <= player.halfWidth - 229376) {
                    homer.y = 13664256;
                    homer.prevY = 13664256;
                    homer.setTarget(player, true);
                    return false;
                }

                int homerVelX, homerVelY;
                if (dirY != 0) {
                    // Vertical contact: angle depends on the horizontal offset
                    int divisorX = player.halfWidth + 229376;
                    int scaledOffset = FixedMath.multiply(offsetX, 51471);
                    // The angle grows with the horizontal offset and reaches 51471 at an offset of
                    // halfWidth + 229376. At offset 0 all of drag goes into homerVelX and
                    // homerVelY is 0.
                    int angle = FixedMath.divide(scaledOffset, divisorX);
                    homerVelX = FixedMath.multiply(homer.drag, FixedMath.cos(angle));
                    homerVelY = -FixedMath.multiply(homer.drag, FixedMath.sin(angle));
                } else {
                    // Horizontal contact
                    int snapY, signForAngle;
                    // Which side of the box's centre the homer struck decides both the Y it may be
                    // snapped to and the sign of the vertical component.
                    if (offsetY > 0) {
                        snapY = 14876671;
                        signForAngle = 1;
                    } else {
                        snapY = 13631489;
                        signForAngle = -1;
                    }
                    int angle = dirX * 51471;
                    homerVelX = FixedMath.multiply(homer.drag, FixedMath.cos(angle));
                    homerVelY = FixedMath.multiply(homer.drag, FixedMath.sin(angle)) * signForAngle;

                    // Snap Y if the player moves the same way faster
                    if (FixedMath.multiply(player.velX, homerVelX) > 0 && Math.abs(player.velX) > Math.abs(homerVelX)) {
                        homer.y = snapY;
                        homer.prevY = snapY;
                    }
                }

                // The correction subtracts the homer's current velocity, so adding velX and velY
                // to it gives exactly homerVelX and homerVelY.
                velX = -homer.velX + homerVelX;
                velY = -homer.velY + homerVelY;
                stopped = false;
                return true;
            }
        }
        return false;
    }

    public static int scanGrid(Sprite actor, int[][] grid, int mask, Mover[] pool, int count) {
        int minX, maxX;

        // Determine X range
        if (actor.prevX <= actor.x) {
            minX = actor.prevX - actor.halfWidth;
            maxX = actor.x + actor.halfWidth;
        } else {
            minX = actor.x - actor.halfWidth;
            maxX = actor.prevX + actor.halfWidth;
        }

        // Determine Y range
        int minY, maxY;
        if (actor.prevY <= actor.y) {
            minY = actor.prevY - actor.halfHeight;
            maxY = actor.y + actor.halfHeight;
        } else {
            minY = actor.y - actor.halfHeight;
            maxY = actor.prevY + actor.halfHeight;
        }

        // Outside the playfield
        if (minX >= 14680064 || maxX <= 0 || minY >= 14680064 || maxY <= 0) {
            return count;
        }

        // Cells are 917504 wide on a 16-by-16 grid, and indices are clamped to 0 and 15. The lower
        // bound is shifted one unit left before dividing so that an edge exactly on a cell
        // boundary still includes the cell before it.
        int minCol = (minX < 0) ? 0 : (minX - 65536) / 917504;
        int maxCol = (maxX >= 14680064) ? 15 : maxX / 917504;
        int minRow = (minY < 0) ? 0 : (minY - 65536) / 917504;
        int maxRow = (maxY >= 14680064) ? 15 : maxY / 917504;

        for (int row = minRow; row <= maxRow; row++) {
            for (int col = minCol; col <= maxCol; col++) {
                int cell = grid[row][col];

                if ((cell & mask) != 0) {
                    // Cells covered by an object store their distance to its origin cell, up to 3
                    // columns in bits 8-9 and 1 row in bit 10. The origin cell holds the object's
                    // size data.
                    int originCol = col - ((cell & 0x300) >> 8);
                    int originRow = row - ((cell & 0x400) >> 10);

                    int objData = grid[originRow][originCol];
                    // Bit 30 marks an origin as already tested in this scan, so an object spanning
                    // several cells is swept only once.
                    if ((objData & 0x40000000) == 0) {
                        int hw = ((objData & 0x3000) >> 12) * 458752;
                        // The half-width is 0 to 3 times 458752, the half-height is 1 to 4 times
                        // 229376, and bit 11 moves the centre down by 458752.
                        int hh = (1 + ((objData & 0xc000) >> 14)) * 229376;
                        int yOffset = ((objData & 0x800) >> 11) * 458752;

                        int cx = originCol * 917504 + hw;
                        int cy = originRow * 917504 + hh + yOffset;

                        // pool must have a free Mover at index count. A slot whose sweep fails is
                        // left in place and reused by the next object.
                        Mover slot = pool[count];
                        if (slot.sweepBox(actor, cx, cy, cx, cy, hw, hh)) {
                            count++;
                            slot.gridX = originCol;
                            slot.gridY = originRow;
                            slot.cellValue = objData;
                            slot.mode = 2;
                            slot.actor = actor;
                            slot.state = 1;
                        }
                    }

                    grid[originRow][originCol] |= 0x40000000;
                }
            }
        }

        // Clear scan flags, back to the farthest origin a scanned cell can name (3 columns left,
        // 1 row up)
        for (int row = Math.max(0, minRow - 1); row <= maxRow; row++) {
            for (int col = Math.max(0, minCol - 3); col <= maxCol; col++) {
                grid[row][col] &= 0xbfffffff;
            }
        }

        // Returns the new count, so the caller can pass it to the next scan or into
        // resolveContact.
        return count;
    }

    /**
     * Inter-mover collision resolution. If exactly 2 movers share the same
     * axis (both horizontal or both vertical), the one with the larger offset
     * gets an unlimited limit.
     */
    public static void resolveContact(int start, int end, Mover[] pool) {
        int rangeLen = end - start;
        if (rangeLen <= 1) {
            return;
        }

        int horizontalCount = 0, verticalCount = 0;
        for (int m = start; m < end; m = m + 1) {
            Mover mover = pool[m];
            if (mover.dirX != 0) {
                ++horizontalCount;
            }
            if (mover.dirY != 0) {
                ++verticalCount;
            }
        }

        // Only two contacts along one axis and none along the other go any further. Any other mix,
        // including corner contacts, leaves the limits unchanged.
        if (horizontalCount != 2 || verticalCount != 0) {
            if (horizontalCount != 0 || verticalCount != 2) {
                return;
            }
        }

        Mover first = pool[start];
        Mover second = pool[start + 1];

        if (!Board.isMovable(first) || !Board.isMovable(second)) {
            return;
        }

        // For a vertical pair, the horizontal offsets are compared. Example: |offsetX| of 3 and 1
        // units gives the first mover an unlimited limit. Equal offsets change neither.
        int distA = Math.abs((verticalCount == 0 ? first.offsetY : first.offsetX));
        int distB = Math.abs((verticalCount == 0 ? second.offsetY : second.offsetX));

        if (distA > distB) {
            first.limit = Integer.MAX_VALUE;
        } else if (distA < distB) {
            second.limit = Integer.MAX_VALUE;
        }
    }
}
