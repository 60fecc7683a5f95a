/*
 * Loads a tile map with three cell layers and its tile-set data from assets, keeps a wrap-around
 * off-screen buffer of the background layer, and draws the 480x320 view from it followed by sprite
 * groups and actors. loadMap reads the map file, then this map's record from Map/mi.mi and
 * Map/bi.bi, then every tile set those records mark as used. updateViewport paints tiles entering
 * view into the buffer; render copies the visible part to the screen, then queues and draws
 * layer-1 sprite groups and the actors tied to layer-2 cells. The buffer, its size and the view
 * offsets are static, so they belong to the most recently loaded or rendered map.
 */
package app.ui;

import java.io.DataInputStream;

public final class TileMap {
  /**
   * Gives the number of actor references stored for each of 303 entries. entryRefs has five slots
   * per entry, so entry n uses entryRefs[n*5] to entryRefs[n*5+4]. A layer-2 cell value of -(n+1)
   * points at entry n.
   */
  public static short[] entryCounts = new short[303];
  public static short[] entryRefs = new short[1515];
  public static short[] entryState = new short[303];
  /**
   * Both queues hold records of three shorts (id, x, y): 300 records fit in drawQueue and 100 in
   * deferredQueue. In drawQueue a negative id is a sprite group, and any other id is an actor.
   */
  private static short[] drawQueue = new short[900];
  private static short[] deferredQueue = new short[300];
  private static short drawQueueLen;
  private static short deferredLen;
  public static short pendingCount;
  private byte[] tileIndexLookup;
  private byte objectCount;
  private byte bitmapInfoIndex;
  private short[] usedTileIds;
  private short[][] groupTiles;
  /**
   * Holds pairs of bytes (tile set index, frame in that set), which sprite parts refer to by pair
   * index.
   */
  private byte[] spriteSources;
  /**
   * Holds one array per sprite group, four bytes per part: source pair index, frame, x offset and
   * y offset.
   */
  private byte[][] spriteFrames;
  private byte groupCount;
  int drawCount;
  private short widthTiles;
  private short heightTiles;
  private byte tileWidth;
  private byte tileHeight;
  private short pixelWidth;
  private short pixelHeight;
  /**
   * Layer 0 holds background tile ids, where 255 as an unsigned byte means no tile. Layer 1 holds
   * sprite group indexes, with -1 for none. Layer 2 holds collision and actor-entry values. All
   * three are read as signed bytes, so each cell holds -128 to 127 until it is set otherwise.
   */
  private short[] layer0;
  private short[] layer1;
  private short[] layer2;
  private byte mapInfoIndex;
  private short[] objectIds;
  private short[][] objectLists;
  /**
   * Holds pairs of bytes (tile set id, frame in that set) indexed by tile group. tileIndexLookup
   * in turn maps a layer-0 tile id to a pair (tile group, frame).
   */
  private byte[] tileBankLookup;
  public static TileSet[] tileSets;
  private static int scrollX;
  private static int scrollY;
  private static int xEnd;
  private static int yEnd;
  /**
   * Holds the tiles needed to cover the screen on each axis, plus one; render widens this further.
   */
  private static byte offsetXTiles;
  private static byte offsetYTiles;
  public static int viewX;
  public static int viewY;
  public static int firstTileX;
  public static int firstTileY;
  private static platform.ui.Sprite bufferImage;
  public static int bufferWidth;
  public static int bufferHeight;
  /**
   * Records the tile range last drawn into the buffer, so updateViewport can draw only the columns
   * and rows that are new.
   */
  private static int cachedLeft;
  private static int cachedRight;
  private static int cachedTop;
  private static int cachedBottom;
  public static platform.ui.Graphics bufferGraphics;
  /**
   * Set by loadMap so that the next render draws the whole visible range into the buffer.
   */
  private static boolean needsViewportInit;

  public static TileMap loadMap(int mapId) {
    try {
      // Holds one bit per tile set id, set for each id named in the map's object list or used tile
      // list; e.g. id 70 sets bit 6 of word 1. Only the marked sets are loaded below.
      long[] usedFlags = new long[GameEngine.mapCount / 64 + 1];
      DataInputStream mapStream = GameEngine.openAsset("Map/" + mapId + ".m");
      TileMap map = new TileMap();
      // Width and height are read as unsigned bytes (0 to 255). Tile sizes are signed bytes, so
      // they must be positive for the pixel sizes and divisions below.
      map.widthTiles = (short) (mapStream.readByte() & 0xff);
      map.heightTiles = (short) (mapStream.readByte() & 0xff);
      map.tileWidth = mapStream.readByte();
      map.tileHeight = mapStream.readByte();
      map.pixelWidth = (short) (map.widthTiles * map.tileWidth);
      map.pixelHeight = (short) (map.heightTiles * map.tileHeight);
      map.mapInfoIndex = mapStream.readByte();
      map.bitmapInfoIndex = mapStream.readByte();
      int layer0Index = 0;
      map.layer0 = new short[map.widthTiles * map.heightTiles];
      while (true) {
        if (layer0Index >= map.layer0.length) {
          break;
        }
        map.layer0[layer0Index] = mapStream.readByte();
        layer0Index++;
      }
      int layer1Index = 0;
      map.layer1 = new short[map.widthTiles * map.heightTiles];
      while (true) {
        if (layer1Index >= map.layer1.length) {
          break;
        }
        map.layer1[layer1Index] = mapStream.readByte();
        layer1Index++;
      }
      int layer2Index = 0;
      map.layer2 = new short[map.widthTiles * map.heightTiles];
      while (true) {
        if (layer2Index >= map.layer2.length) {
          break;
        }
        map.layer2[layer2Index] = mapStream.readByte();
        layer2Index++;
      }
      mapStream.close();
      DataInputStream infoStream = GameEngine.openAsset("Map/mi.mi");
      // The info file starts with a count byte n and n+1 int offsets. skip then moves forward from
      // the end of that table by the offset for this map's record.
      int[] infoOffsets = new int[(infoStream.readByte() & 0xff) + 1];
      int infoIndex = 0;
      while (true) {
        if (infoIndex >= infoOffsets.length) {
          break;
        }
        infoOffsets[infoIndex] = infoStream.readInt();
        infoIndex++;
      }
      infoStream.skip(infoOffsets[map.mapInfoIndex]);
      map.objectCount = infoStream.readByte();
      map.objectIds = new short[map.objectCount];
      map.objectLists = new short[map.objectCount][];
      int objectIndex = 0;
      while (true) {
        if (objectIndex >= map.objectCount) {
          break;
        }
        map.objectIds[objectIndex] = infoStream.readShort();
        usedFlags[map.objectIds[objectIndex] / 64] |= 1L << map.objectIds[objectIndex] % 64;
        objectIndex++;
      }
      int groupIndex = 0;
      while (true) {
        if (groupIndex >= map.objectCount) {
          break;
        }
        // Each object's list of shorts is read only after all object ids have been read.
        short listLength = infoStream.readShort();
        map.objectLists[groupIndex] = new short[listLength];
        int listIndex = 0;
        while (true) {
          if (listIndex >= listLength) {
            groupIndex++;
            break;
          }
          map.objectLists[groupIndex][listIndex] = infoStream.readShort();
          listIndex++;
        }
      }
      // The byte count is twice the count read, since each lookup entry is a pair of bytes.
      map.tileBankLookup = new byte[(infoStream.readByte() & 0xff) << 1];
      infoStream.readFully(map.tileBankLookup);
      map.tileIndexLookup = new byte[(infoStream.readByte() & 0xff) << 1];
      infoStream.readFully(map.tileIndexLookup);
      infoStream.close();
      DataInputStream bitmapStream = GameEngine.openAsset("Map/bi.bi");
      int[] bitmapOffsets = new int[(bitmapStream.readByte() & 0xff) + 1];
      int bitmapIndex = 0;
      while (true) {
        if (bitmapIndex >= bitmapOffsets.length) {
          break;
        }
        bitmapOffsets[bitmapIndex] = bitmapStream.readInt();
        bitmapIndex++;
      }
      // This file has the same layout as mi.mi: a table of offsets, then this map's record,
      // reached by skipping from the table's end.
      bitmapStream.skip(bitmapOffsets[map.bitmapInfoIndex]);
      map.groupCount = bitmapStream.readByte();
      map.usedTileIds = new short[map.groupCount];
      map.groupTiles = new short[map.groupCount][];
      int usedTileIndex = 0;
      while (true) {
        if (usedTileIndex >= map.groupCount) {
          break;
        }
        map.usedTileIds[usedTileIndex] = bitmapStream.readShort();
        usedFlags[map.usedTileIds[usedTileIndex] / 64] |= 1L << map.usedTileIds[usedTileIndex] % 64;
        usedTileIndex++;
      }
      int groupRowIndex = 0;
      while (true) {
        if (groupRowIndex >= map.groupCount) {
          break;
        }
        short rowLength = bitmapStream.readShort();
        map.groupTiles[groupRowIndex] = new short[rowLength];
        int tileSlot = 0;
        while (true) {
          if (tileSlot >= rowLength) {
            groupRowIndex++;
            break;
          }
          map.groupTiles[groupRowIndex][tileSlot] = bitmapStream.readShort();
          tileSlot++;
        }
      }
      // This pair count byte is used signed, unlike the counts above, which are masked with 0xff.
      map.spriteSources = new byte[bitmapStream.readByte() << 1];
      bitmapStream.readFully(map.spriteSources);
      byte frameCount = bitmapStream.readByte();
      map.spriteFrames = new byte[frameCount][];
      int frameIndex = 0;
      while (true) {
        if (frameIndex >= frameCount) {
          break;
        }
        byte frameLength = bitmapStream.readByte();
        // Each sprite group holds frameLength parts of four bytes each.
        map.spriteFrames[frameIndex] = new byte[frameLength << 2];
        bitmapStream.readFully(map.spriteFrames[frameIndex]);
        frameIndex++;
      }
      bitmapStream.close();
      int mapNumber = 0;
      while (true) {
        if (mapNumber >= GameEngine.mapCount) {
          break;
        }
        // Tile sets are stored in the static tileSets array by id, which must already hold at
        // least GameEngine.mapCount slots. Sets loaded for an earlier map stay in place unless
        // this map uses the same id.
        if ((usedFlags[mapNumber / 64] & 1L << mapNumber % 64) != 0L) {
          bitmapStream = GameEngine.openAsset("Map/" + mapNumber + ".mm");
          tileSets[mapNumber] = TileSet.load(bitmapStream);
          bitmapStream.close();
        }
        mapNumber++;
      }
      bitmapStream.close();
      // For example, 16-pixel tiles give 30 columns, plus one, so 31. 36-pixel tiles give 13,
      // rounded up to 14 for the partial tile, then 15.
      offsetXTiles = (byte) (480 / map.tileWidth);
      offsetYTiles = (byte) (320 / map.tileHeight);
      if (480 % map.tileWidth != 0) {
        offsetXTiles++;
      }
      if (320 % map.tileHeight != 0) {
        offsetYTiles++;
      }
      offsetXTiles++;
      offsetYTiles++;
      needsViewportInit = true;
      int neededWidth;
      // Makes the buffer at least one tile wider than the screen, so render's start and end
      // positions differ on each axis. For example, 16-pixel tiles give 480+16 = 496 and 36-pixel
      // tiles give (13+2)*36 = 540. On the vertical axis, a tile height that divides 320 adds two
      // tiles, e.g. 16 gives 352.
      if (480 % map.tileWidth == 0) {
        neededWidth = map.tileWidth + 480;
      } else {
        neededWidth = (480 / map.tileWidth + 2) * map.tileWidth;
      }
      int neededHeight;
      if (320 % map.tileHeight == 0) {
        neededHeight = map.tileHeight * 2 + 320;
      } else {
        neededHeight = (320 / map.tileHeight + 2) * map.tileHeight;
      }
      // The buffer is recreated only when its size changes, so consecutive maps with the same tile
      // size reuse it. resetScratch forces a new one.
      if (neededWidth != bufferWidth || neededHeight != bufferHeight) {
        bufferWidth = neededWidth;
        bufferHeight = neededHeight;
        bufferImage = platform.ui.Sprite.create(bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics();
      }
      return map;
    } catch (Exception ex) {
      // Any read or parse failure is printed and the method returns null.
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Layer numbers other than 0, 1 and 2 are ignored.
   */
  private void setLayerCell(byte layer, short value, int index) {
    switch (layer) {
      case 0:
        layer0[index] = value;
        break;
      case 1:
        layer1[index] = value;
        break;
      case 2:
        layer2[index] = value;
        break;
      default:
        break;
    }
  }

  /**
   * Tile ranges are inclusive and are clamped to the map first. The buffer is a ring: tile (tx,
   * ty) always goes to (tx*tileWidth mod bufferWidth, ty*tileHeight mod bufferHeight). For
   * example, with 16-pixel tiles and a 496-pixel buffer, column 31 lands at x 0 and overwrites
   * column 0.
   */
  private void drawTiles(int left, int top, int right, int bottom) {
    if (left < 0) {
      left = 0;
    }
    if (top < 0) {
      top = 0;
    }
    if (right >= widthTiles) {
      right = widthTiles - 1;
    }
    if (bottom >= heightTiles) {
      bottom = heightTiles - 1;
    }
    int destY = tileHeight * top % bufferHeight;
    for (; top <= bottom; top++) {
      int destX = tileWidth * left % bufferWidth;
      for (int tx = left; tx <= right; tx++) {
        int tileId = layer0[widthTiles * top + tx] & 0xff;
        if (tileId != 255) {
          // A tile id is resolved in two steps: tileIndexLookup gives its group and frame, then
          // tileBankLookup gives the tile set and set frame for that group.
          int tileGroup = tileIndexLookup[tileId << 1] & 0xff;
          int tileFrame = tileIndexLookup[(tileId << 1) + 1] & 0xff;
          int lookupIndex = tileGroup << 1;
          int tileSetId = tileBankLookup[lookupIndex] & 0xff;
          int tileSetFrame = tileBankLookup[lookupIndex + 1] & 0xff;
          tileSets[tileSetId].drawFrame(bufferGraphics, tileSetFrame, destX, destY, tileFrame);
        }
        // The start position was already reduced modulo the buffer size, so adding one tile and
        // subtracting the size once keeps it equal to the modulo.
        destX = tileWidth + destX;
        if (destX >= bufferWidth) {
          destX -= bufferWidth;
        }
      }
      destY = tileHeight + destY;
      if (destY >= bufferHeight) {
        destY -= bufferHeight;
      }
    }
  }

  /**
   * Clipping to the destination rectangle and drawing the whole buffer shifted by (dst - src)
   * copies just one rectangle of the buffer. The clip is then reset to the full screen.
   */
  private static void drawClipped(platform.ui.Graphics graphics, int srcX, int srcY, int w, int h, int dstX, int dstY) {
    graphics.setClip(dstX, dstY, w, h);
    graphics.drawSprite(bufferImage, dstX - srcX, dstY - srcY, 20);
    graphics.setClip(0, 0, 480, 320);
  }

  /**
   * Zero sizes never match any size loadMap computes, so the next load always creates a new
   * buffer.
   */
  public static void resetScratch() {
    bufferHeight = 0;
    bufferWidth = 0;
    bufferGraphics = null;
    bufferImage = null;
  }

  /**
   * x and y are pixel coordinates inside the map; the cell comes from dividing each by the tile
   * size.
   */
  public final int getLayerAt(int x, int y) {
    int index = y / tileHeight * widthTiles + x / tileWidth;
    return layer2[index];
  }

  /**
   * Unlike setCellValue, x and y here are tile coordinates, and the byte value is sign-extended
   * into the layer. The method returns the cell index.
   */
  public final short setLayerTile(byte layer, int x, int y, byte value) {
    int index = widthTiles * y + x;
    setLayerCell(layer, value, index);
    return (short) index;
  }

  /**
   * x and y are pixels, converted to a layer-2 cell. A value above 0 makes the cell blocked, and a
   * value -(n+1) links it to entry n.
   */
  public final short setCellValue(int x, int y, short value) {
    int index = y / tileHeight * widthTiles + x / tileWidth;
    setLayerCell((byte) 2, value, index);
    return (short) index;
  }

  /**
   * Zero is the layer-2 value that isBlocked treats as open.
   */
  public final short clearCell(short index) {
    setLayerCell((byte) 2, (short) 0, index);
    return index;
  }

  /**
   * Drops every per-map array. render, isBlocked and the layer accessors read them, so the map
   * must not be used after this.
   */
  public final void releaseData() {
    layer0 = null;
    layer1 = null;
    layer2 = null;
    objectIds = null;
    objectLists = null;
    tileBankLookup = null;
    tileIndexLookup = null;
    usedTileIds = null;
    groupTiles = null;
    spriteSources = null;
    spriteFrames = null;
  }

  /**
   * Takes the pixel position of the view's top-left corner. With force set, it draws the whole
   * visible tile range. Otherwise it draws only columns and rows outside the cached range, e.g. a
   * cached range 10..40 moving to 11..41 draws column 41 alone. Columns are handled before rows,
   * and each uses the other axis's new range.
   */
  public final void updateViewport(int pixelX, int pixelY, boolean force) {
    int tileLeft = pixelX / tileWidth;
    // (tileWidth + 479) / tileWidth is 480/tileWidth rounded up, so tileRight also covers a partly
    // shown tile at the right.
    int tileRight = tileLeft + (tileWidth + 480 - 1) / tileWidth;
    int tileTop = pixelY / tileHeight;
    int tileBottom = 320 / tileHeight + tileTop + 1;
    if (force) {
      drawTiles(tileLeft, tileTop, tileRight, tileBottom);
      cachedLeft = tileLeft;
      cachedTop = tileTop;
      cachedRight = tileRight;
      cachedBottom = tileBottom;
    }
    // Moving right draws from one past the old right edge to the new right edge. Moving left draws
    // from the new left edge to one before the old left edge.
    if (cachedRight != tileRight || cachedLeft != tileLeft) {
      int newStart;
      int newEnd;
      if (cachedLeft < tileLeft) {
        newStart = cachedRight + 1;
        newEnd = tileRight;
      } else {
        newEnd = cachedLeft - 1;
        newStart = tileLeft;
      }
      drawTiles(newStart, tileTop, newEnd, tileBottom);
      cachedLeft = tileLeft;
      cachedRight = tileRight;
    }
    if (cachedTop != tileTop || cachedBottom != tileBottom) {
      int newStart;
      int newEnd;
      if (cachedTop < tileTop) {
        newStart = cachedBottom + 1;
        newEnd = tileBottom;
      } else {
        newEnd = cachedTop - 1;
        newStart = tileTop;
      }
      drawTiles(tileLeft, newStart, tileRight, newEnd);
      cachedTop = tileTop;
      cachedBottom = tileBottom;
    }
  }

  /**
   * worldX and worldY are the map pixel coordinates shown at the screen's top-left corner.
   */
  public final void render(platform.ui.Graphics graphics, int worldX, int worldY, boolean withActors) {
    viewX = worldX;
    viewY = worldY;
    firstTileY = viewY / tileHeight;
    firstTileX = viewX / tileWidth;
    yEnd = firstTileY + offsetYTiles;
    xEnd = firstTileX + offsetXTiles;
    scrollY = -(viewY % tileHeight);
    scrollX = -(viewX % tileWidth);
    int bufStartX = worldX % bufferWidth;
    int bufStartY = worldY % bufferHeight;
    int bufEndX = (worldX + 480) % bufferWidth;
    int bufEndY = (worldY + 320) % bufferHeight;
    // render itself fills the buffer only on the first call after loadMap. On later frames, tiles
    // newly in view appear only once updateViewport has been called with the new position.
    if (needsViewportInit) {
      updateViewport(worldX, worldY, needsViewportInit);
      needsViewportInit = !needsViewportInit;
    }
    // When bufEnd is not greater than bufStart on an axis, the screen rectangle wraps past the
    // buffer edge on that axis and is copied in two pieces, or four when both axes wrap. For
    // example, with a 496-pixel buffer and worldX 100, bufEndX is 580 % 496 = 84. So 396 columns
    // come from buffer x 100, and the last 84 come from buffer x 0 and are drawn at screen x 396.
    if (bufEndX > bufStartX) {
      if (bufEndY > bufStartY) {
        drawClipped(graphics, bufStartX, bufStartY, 480, 320, 0, 0);
      } else {
        drawClipped(graphics, bufStartX, bufStartY, 480, 320 - bufEndY, 0, 0);
        drawClipped(graphics, bufStartX, 0, 480, bufEndY, 0, 320 - bufEndY);
      }
    } else if (bufEndY > bufStartY) {
      drawClipped(graphics, bufStartX, bufStartY, 480 - bufEndX, 320, 0, 0);
      drawClipped(graphics, 0, bufStartY, bufEndX, 320, 480 - bufEndX, 0);
    } else {
      drawClipped(graphics, bufStartX, bufStartY, 480 - bufEndX, 320 - bufEndY, 0, 0);
      drawClipped(graphics, bufStartX, 0, 480 - bufEndX, bufEndY, 0, 320 - bufEndY);
      drawClipped(graphics, 0, bufStartY, bufEndX, 320 - bufEndY, 480 - bufEndX, 0);
      drawClipped(graphics, 0, 0, bufEndX, bufEndY, 480 - bufEndX, 320 - bufEndY);
    }
    drawQueueLen = 0;
    deferredLen = 0;
    drawCount = 0;
    // prevTileX and prevTileY keep the first visible tile so draw positions stay relative to the
    // screen. The scan then widens by eight tiles on each side, so cells just outside the view are
    // also visited.
    int prevTileY = firstTileY;
    int prevTileX = firstTileX;
    firstTileY -= 8;
    yEnd += 8;
    firstTileX -= 8;
    xEnd += 8;
    for (int row = firstTileY; row < yEnd; row++) {
      if (row < 0) {
        continue;
      }
      if (row >= heightTiles) {
        break;
      }
      int rowBase = row * widthTiles;
      for (int col = firstTileX; col < xEnd; col++) {
        if (col < 0) {
          continue;
        }
        if (col >= widthTiles) {
          break;
        }
        int cellIndex = rowBase + col;
        int tileValue = layer1[cellIndex];
        // A layer-1 group index g (0 or more) is queued as -(g+1), so group 0 becomes -1 and stays
        // apart from actor ids, which are queued unchanged.
        if (tileValue != -1 && tileValue >= 0) {
          int drawX = (col - prevTileX) * tileWidth + scrollX;
          int drawY = (row - prevTileY) * tileHeight + scrollY;
          // Sprite groups are queued as negative ids, actors as their own id
          short[] queue = drawQueue;
          short slot = drawQueueLen++;
          tileValue++;
          queue[slot] = (short) -tileValue;
          drawQueue[drawQueueLen++] = (short) drawX;
          drawQueue[drawQueueLen++] = (short) drawY;
        }
        short layerValue = layer2[cellIndex];
        // A layer-2 value -(n+1) from -1 to -304 names entry n, whose actors are handled only when
        // withActors is set.
        if (layerValue > -305 && layerValue < 0 && withActors) {
          short spawnIndex = (short) (-layerValue - 1);
          for (int k = 0; k < entryCounts[spawnIndex]; k++) {
            int actorRef = entryRefs[spawnIndex * 5 + k];
            Actor actor;
            // References below 300 go through GameEngine.actorSlots into GameEngine.actors.
            // References of 300 and above index GameEngine.heroes after subtracting 300, e.g. 302
            // gives heroes[2].
            if (actorRef < 300) {
              actor = GameEngine.actors[GameEngine.actorSlots[actorRef]];
            } else {
              Character[] heroes = GameEngine.heroes;
              actorRef -= 300;
              actor = heroes[actorRef];
            }
            // stats[8] and stats[9] are used as the actor's map position, so subtracting the view
            // origin gives screen coordinates.
            int dx = actor.stats[8] - viewX;
            int dy = actor.stats[9] - viewY;
            // stats[4] decides when the actor is drawn. 0 draws it at once, during the scan. 100
            // defers it until every other queued item is drawn. Any other value queues it with the
            // sprite groups in scan order, keyed by stats[1].
            if (actor.stats[4] == 0) {
              actor.drawActor(graphics, dx, dy);
              continue;
            }
            if (actor.stats[4] == 100) {
              short[] queue1 = deferredQueue;
              short slot3 = deferredLen;
              deferredLen = (short) (slot3 + 1);
              queue1[slot3] = actor.stats[1];
              short[] queue2 = deferredQueue;
              short slot4 = deferredLen;
              deferredLen = (short) (slot4 + 1);
              queue2[slot4] = (short) dx;
              short[] queue3 = deferredQueue;
              short slot5 = deferredLen;
              deferredLen = (short) (slot5 + 1);
              queue3[slot5] = (short) dy;
              continue;
            }
            short[] queue4 = drawQueue;
            short slot6 = drawQueueLen;
            drawQueueLen = (short) (slot6 + 1);
            queue4[slot6] = actor.stats[1];
            short[] queue5 = drawQueue;
            short slot7 = drawQueueLen;
            drawQueueLen = (short) (slot7 + 1);
            queue5[slot7] = (short) dx;
            short[] queue6 = drawQueue;
            short slot8 = drawQueueLen;
            drawQueueLen = (short) (slot8 + 1);
            queue6[slot8] = (short) dy;
          }
        }
      }
    }
    // Items are queued row by row from the top, so items in lower rows are drawn over those above.
    for (int queueIndex = 0; queueIndex < drawQueueLen; queueIndex += 3) {
      if (drawQueue[queueIndex] < 0) {
        short baseX = drawQueue[queueIndex + 1];
        short baseY = drawQueue[queueIndex + 2];
        // Reverses the -(g+1) encoding, e.g. -1 gives group 0. Each part is drawn at the cell's
        // screen position plus the part's signed offsets.
        int spriteIndex = -(drawQueue[queueIndex] + 1);
        int spriteCount = spriteFrames[spriteIndex].length >> 2;
        for (int spriteFrame = 0; spriteFrame < spriteCount; spriteFrame++) {
          int offset = spriteFrame << 2;
          byte[] frames = spriteFrames[spriteIndex];
          int frameIndex = offset + 1;
          byte sourceIndex = frames[offset];
          byte[] frames1 = spriteFrames[spriteIndex];
          int frameIndex2 = frameIndex + 1;
          byte frame = frames1[frameIndex];
          byte offsetDx = spriteFrames[spriteIndex][frameIndex2];
          byte offsetDy = spriteFrames[spriteIndex][frameIndex2 + 1];
          int sourceOffset = sourceIndex << 1;
          byte setIndex = spriteSources[sourceOffset];
          byte setFrame = spriteSources[sourceOffset + 1];
          tileSets[setIndex].drawFrame(graphics, setFrame, baseX + offsetDx, offsetDy + baseY, frame);
        }
      } else {
        // Queued actors are looked up again by id, and ids for which GameEngine.getActor returns
        // null are skipped.
        Actor actor = GameEngine.getActor(drawQueue[queueIndex]);
        if (actor != null) {
          actor.drawActor(graphics, drawQueue[queueIndex + 1], drawQueue[queueIndex + 2]);
        }
      }
    }
    for (int deferredIndex = 0; deferredIndex < deferredLen; deferredIndex += 3) {
      Actor actor = GameEngine.getActor(deferredQueue[deferredIndex]);
      if (actor != null) {
        actor.drawActor(graphics, deferredQueue[deferredIndex + 1], deferredQueue[deferredIndex + 2]);
      }
    }
  }

  /**
   * x and y are pixels. A point outside the map or a positive layer-2 value blocks; 0 is open, and
   * so is any value of -304 or below. A value -(n+1) above -304 blocks when entry n holds all five
   * references. Otherwise it blocks only if a referenced actor has stats[4] other than 0 and 100,
   * and reaching a hero with flag 16384 before such an actor ends the check as open.
   */
  public final boolean isBlocked(int x, int y) {
    boolean blocked = false;
    int index = y / tileHeight * widthTiles + x / tileWidth;
    if (x >= 0 && y >= 0 && x < pixelWidth && y < pixelHeight) {
      short value = layer2[index];
      if (value > 0) {
        blocked = true;
      } else if (value < 0 && -304 < value) {
        int typeIndex = -value - 1;
        if (entryCounts[typeIndex] != 5) {
          for (int k = 0; k < entryCounts[typeIndex]; k++) {
            int actorRef = entryRefs[typeIndex * 5 + k];
            Actor actor;
            if (actorRef < 300) {
              actor = GameEngine.actors[GameEngine.actorSlots[actorRef]];
            } else {
              Character[] heroes = GameEngine.heroes;
              actorRef -= 300;
              actor = heroes[actorRef];
              if (((Character) actor).hasFlags(16384)) {
                return blocked;
              }
            }
            if (actor != null && actor.stats[4] != 0 && actor.stats[4] != 100) {
              return true;
            }
          }
          return blocked;
        }
        blocked = true;
      }
    } else {
      blocked = true;
    }
    return blocked;
  }

  public final int getPixelWidth() {
    return pixelWidth;
  }

  public final int getPixelHeight() {
    return pixelHeight;
  }

  public final int getTileWidth() {
    return tileWidth;
  }

  public final int getTileHeight() {
    return tileHeight;
  }
}
