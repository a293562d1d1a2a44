/*
 * Draws the quest book's stack background in order: a flat fill, the moving skies, the caller's
 * `under` layer, then a grid of block cells. `draw` works out which grid cells the scrolled view
 * touches and calls `buildBlocks` only when the plan changes or the view leaves the cached range.
 * `grid` asks `QuestStackGrid` for every cell's kind once, and `colours` and `sprites` turn those
 * kinds into quads for the two static meshes. The meshes hold cells in grid units with the range's
 * first cell at 0,0, so between rebuilds only the model-view matrix that moves and scales them
 * changes per frame.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookMesh;
import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookProfiler;

import net.minecraft.client.gui.GuiGraphics;

/** The stack's blocks: per cell either a flat colour (the void, a sky, or the colour behind
 *  a see-through block) or a layer's block sprite. The cells are computed once for the area
 *  seen plus margins on every side and stored as meshes, which are drawn again until the
 *  view leaves that area. */
public final class QuestStackBlocks {

  /** How much of a sprite's width and height is trimmed from each edge, so the atlas's
   *  neighbouring pixels do not bleed into the block. */
  private static final float UV_INSET = 0.00125F;

  /**
   * Flat-colour quads, drawn first so see-through sprites in `BLOCK_SPRITES` blend over them.
   */
  private static final QuestBookMesh BLOCK_COLOURS = new QuestBookMesh();
  private static final QuestBookMesh BLOCK_SPRITES = new QuestBookMesh();
  /**
   * The range the meshes were last built for; null until the first `draw`, which forces a build.
   */
  private static BlockRange blockRange;

  private QuestStackBlocks() {
  }

  /** `scrollX` and `scrollY` are the view's scroll (the view left = its quest-space
   *  minimum plus `scrollX / unit`); `under` is drawn over the background and its skies
   *  and under these blocks. */
  public static void draw(GuiGraphics graphics, QuestStackBackground.Plan plan, int panelX,
      int panelY, int panelW, int panelH, double scrollX, double scrollY, double questMinX,
      double questMinY, double unit, Runnable under) {
    // The whole panel filled with the top colour first.
    graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF000000 | plan.topColour());
    // The skies over that colour, moving with the view.
    QuestStackSkies.drawSkiesBehind(graphics, plan, panelX, panelY, questMinX + scrollX / unit,
        questMinY + scrollY / unit, unit);
    under.run();
    // Timing starts here, so the fill, the skies and `under` are not counted in the BLOCKS
    // section.
    long started = QuestBookProfiler.start();
    double bpq = plan.blocksPerQuest();
    // How big a block is on the screen.
    double block = unit / bpq;
    // The view's top-left corner in quest space.
    double qx0 = questMinX + scrollX / unit;
    double qy0 = questMinY + scrollY / unit;
    // The cells the view touches.
    int firstColumn = (int) Math.floor(qx0 * bpq);
    // Floor rather than a cast, so negative positions round down: -1.5 gives cell -2, not -1.
    int firstRow = (int) Math.floor(qy0 * bpq);
    // One extra cell covers the part cell at each edge when the view is not aligned to the grid:
    // 300 pixels of 20-pixel blocks gives 15 + 1 = 16 columns.
    int columns = (int) Math.ceil(panelW / block) + 1;
    int rows = (int) Math.ceil(panelH / block) + 1;
    // Rebuilt when the plan changed, the view left the built range, or the mesh no longer
    // holds it.
    if (blockRange == null || blockRange.plan() != plan
        || !blockRange.covers(firstColumn, firstRow, columns, rows)
        || !BLOCK_SPRITES.holds(blockRange)) {
      // Built with a margin around the view, so small scrolls keep using the same meshes.
      int marginX = Math.max(2, columns / 4);
      // A quarter of the view on each side, at least two cells: 16 columns and 12 rows give
      // margins 4 and 3, so the built range is 24 by 18 cells and starts 4 columns left of and 3
      // rows above the view.
      int marginY = Math.max(2, rows / 4);
      blockRange = new BlockRange(plan, firstColumn - marginX, firstRow - marginY,
          columns + marginX * 2, rows + marginY * 2);
      // `blockRange` is assigned before building, so the range handed to the meshes' `store` is
      // the same one `holds` compares on later frames.
      buildBlocks(blockRange);
    }
    // Panel coordinates of the range's first cell.
    double originX = panelX + (blockRange.firstColumn() / bpq - qx0) * unit;
    // The range's first cell in quest space, less the view's corner, in pixels: first column -4, 2
    // blocks per quest, view left 0.5 and unit 40 give (-2 - 0.5) * 40 = -100, so the grid's
    // origin sits 100 pixels left of the panel.
    double originY = panelY + (blockRange.firstRow() / bpq - qy0) * unit;
    // Grid coordinates (column, row) to screen coordinates: scaled to the block size and
    // moved to the range's origin.
    org.joml.Matrix4f modelView = new org.joml.Matrix4f(com.mojang.blaze3d.systems.RenderSystem
        .getModelViewMatrix()).mul(graphics.m_280168_().m_85850_().m_252922_())
        .translate((float) originX, (float) originY, 0)
        .scale((float) block, (float) block, 1);
    // Colour quads are drawn before blending is turned on; the sprite mesh is drawn next, so each
    // sprite lands over any colour quad in the same cell.
    com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);
    BLOCK_COLOURS.draw(modelView, com.mojang.blaze3d.systems.RenderSystem.getShader());
    com.mojang.blaze3d.systems.RenderSystem.enableBlend();
    com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
    // The sprite mesh carries texture coordinates, so slot 0 is set after the colour mesh and
    // before the sprite shader.
    com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, net.minecraft.world.inventory.InventoryMenu.f_39692_);
    com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172814_);
    BLOCK_SPRITES.draw(modelView, com.mojang.blaze3d.systems.RenderSystem.getShader());
    // Blending is switched off again so drawing after this does not inherit it.
    com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    QuestBookProfiler.stop(QuestBookProfiler.Section.BLOCKS, started);
  }

  /** The grid area a built pair of meshes covers. */
  private record BlockRange(QuestStackBackground.Plan plan, int firstColumn, int firstRow,
      int columns, int rows) {

    /** Whether the given area lies inside this one. */
    boolean covers(int firstColumn, int firstRow, int columns, int rows) {
      // Starts are inclusive and ends exclusive: a range at column 10 with 20 columns covers
      // 10..29, so a view at 12 with 18 columns (ending at 30) fits, but one with 19 columns does
      // not.
      return firstColumn >= this.firstColumn && firstRow >= this.firstRow
          && firstColumn + columns <= this.firstColumn + this.columns
          && firstRow + rows <= this.firstRow + this.rows;
    }
  }

  /** Builds the range's colour and sprite meshes. */
  private static void buildBlocks(BlockRange range) {
    // Worked out once and shared by both passes, so each cell's kind and hashed depths are
    // computed only once per build.
    int[] grid = grid(range);
    // One buffer serves both meshes: it is begun with the colour format, filled by `colours` and
    // passed to `store`, then begun again with the sprite format.
    com.mojang.blaze3d.vertex.BufferBuilder buffer = com.mojang.blaze3d.vertex.Tesselator
        .m_85913_().m_85915_();
    buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
        com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);
    // The flag returned by `colours` tells `store` whether any quad was fed.
    BLOCK_COLOURS.store(range, buffer, colours(buffer, range, grid));
    buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
        com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85818_);
    BLOCK_SPRITES.store(range, buffer, sprites(buffer, range, grid));
  }

  /** The kind each cell of the range holds, column by column (index `c * rows + r`). */
  private static int[] grid(BlockRange range) {
    QuestStackBackground.Plan plan = range.plan();
    int firstColumn = range.firstColumn();
    int firstRow = range.firstRow();
    int columns = range.columns();
    int rows = range.rows();
    int[] meetingRows = plan.meetingRows();
    int[] voidRows = plan.voidRows();
    // `kinds` holds `KIND_COUNT` entries per layer, so 32 kinds mean 8 layers.
    int layerCount = plan.kinds().size() / QuestStackGrid.KIND_COUNT;
    int[] grid = new int[columns * rows];
    // The seal depths of one column, two per meeting (the side above, then the side below),
    // each in `leastDepth..mostDepth`.
    int[] meetingDepths = new int[meetingRows.length * 2];
    // With least depth 1 and most depth 3 the spread is 3: hashed depths fall in 0..2, so seals
    // are 1 to 3 blocks deep.
    int depthSpread = plan.mostDepth() - plan.leastDepth() + 1;
    for (int c = 0; c < columns; c++) {
      for (int i = 0; i < meetingRows.length; i++) {
        // Each depth depends only on the meeting, the absolute column and the side, so a column's
        // seals look the same after every rebuild and scroll.
        meetingDepths[i * 2] = plan.leastDepth() + QuestStackGrid.depth(i, firstColumn + c, 0, depthSpread);
        meetingDepths[i * 2 + 1] = plan.leastDepth() + QuestStackGrid.depth(i, firstColumn + c, 1, depthSpread);
      }
      // The roof's lower edge in this column.
      int band = plan.roofRow() + plan.leastDepth() + QuestStackGrid.depth(-1, firstColumn + c, 1, depthSpread);
      // Sky edges hash with their own meeting ids inside `skyEdges`, so a column's sky line varies
      // on its own, apart from its seals.
      int[] skyEdges = QuestStackGrid.skyEdges(plan, firstColumn + c, depthSpread);
      for (int r = 0; r < rows; r++) {
        // Column-major: with 18 rows, cell column 2, row 5 is index 2 * 18 + 5 = 41.
        grid[c * rows + r] = QuestStackGrid.kindAt(meetingRows, voidRows, meetingDepths, band, skyEdges,
            plan, layerCount, firstColumn + c, firstRow + r);
      }
    }
    return grid;
  }

  /** Feeds a colour quad for every void, sky or see-through cell; whether any was fed. */
  private static boolean colours(com.mojang.blaze3d.vertex.BufferBuilder buffer, BlockRange range,
      int[] grid) {
    QuestStackBackground.Plan plan = range.plan();
    // Used to turn a grid row into a quest-space height for the sky gradient.
    final double bpq = plan.blocksPerQuest();
    int layerCount = plan.kinds().size() / QuestStackGrid.KIND_COUNT;
    int rows = range.rows();
    boolean wanted = false;
    for (int c = 0; c < range.columns(); c++) {
      for (int r = 0; r < rows; r++) {
        int kind = grid[c * rows + r];
        // Hollow cells get no quad, so the background and `under` show through them.
        if (kind == QuestStackGrid.HOLLOW) {
          continue;
        }
        int top;
        int bottom;
        if (kind == QuestStackGrid.VOID) {
          // The void: flat black.
          top = bottom = 0xFF000000;
        } else if (kind >= layerCount * QuestStackGrid.KIND_COUNT) {
          // A sky cell: its sky's colour at the cell's top and bottom edges.
          QuestStackBackground.Sky sky = plan.skies().get(kind - layerCount * QuestStackGrid.KIND_COUNT);
          // The sky's index is the kind minus all layer kinds: with 8 layers, kind 33 is sky 1.
          // With 2 blocks per quest, row 7 takes its colour at 3.5 on top and 4.0 at the bottom,
          // so neighbouring cells share edge colours and the gradient runs on without steps. The
          // OR sets full alpha on the stored RGB.
          top = 0xFF000000 | sky.colourAt((range.firstRow() + r) / bpq);
          bottom = 0xFF000000 | sky.colourAt((range.firstRow() + r + 1) / bpq);
        } else {
          QuestStackBackground.Kind layer = plan.kinds().get(kind);
          // Opaque layer cells get no colour quad; only their sprite covers them.
          if (!layer.seeThrough()) {
            continue;
          }
          top = bottom = 0xFF000000 | layer.colour();
        }
        // Corners are in grid units, one cell per unit, and the model-view matrix in `draw` scales
        // them to pixels.
        buffer.m_5483_(c, r, 0).m_193479_(top).m_5752_();
        buffer.m_5483_(c, r + 1, 0).m_193479_(bottom).m_5752_();
        buffer.m_5483_(c + 1, r + 1, 0).m_193479_(bottom).m_5752_();
        buffer.m_5483_(c + 1, r, 0).m_193479_(top).m_5752_();
        wanted = true;
      }
    }
    return wanted;
  }

  /** Feeds a sprite quad for every layer cell whose kind has a sprite; whether any was fed. */
  private static boolean sprites(com.mojang.blaze3d.vertex.BufferBuilder buffer, BlockRange range,
      int[] grid) {
    QuestStackBackground.Plan plan = range.plan();
    // Brightness multiplies all three channels; a layer's tint multiplies them again.
    float lit = plan.brightness();
    int layerCount = plan.kinds().size() / QuestStackGrid.KIND_COUNT;
    int rows = range.rows();
    boolean wanted = false;
    for (int c = 0; c < range.columns(); c++) {
      for (int r = 0; r < rows; r++) {
        int kind = grid[c * rows + r];
        // Only layer kinds below `layerCount * KIND_COUNT` have a `Kind` with a sprite.
        if (kind == QuestStackGrid.HOLLOW || kind == QuestStackGrid.VOID
            || kind >= layerCount * QuestStackGrid.KIND_COUNT) {
          continue;
        }
        QuestStackBackground.Kind layer = plan.kinds().get(kind);
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = layer.sprite();
        // A layer kind with no sprite feeds nothing here; a see-through one still keeps its colour
        // quad from `colours`.
        if (sprite == null) {
          continue;
        }
        // Named `r2` because `r` is the row counter.
        float r2 = lit;
        float g = lit;
        float bl = lit;
        // A tint of -1 leaves the colour untouched; otherwise each byte scales a channel. Tint
        // 0x80FF00 at brightness 0.55 gives red about 0.276, green 0.55 and blue 0.
        if (layer.tint() != -1) {
          r2 *= ((layer.tint() >> 16) & 0xFF) / 255.0F;
          g *= ((layer.tint() >> 8) & 0xFF) / 255.0F;
          bl *= (layer.tint() & 0xFF) / 255.0F;
        }
        // The inset scales with the sprite's own size: a sprite 0.0625 wide in UV is trimmed by
        // 0.000078125 on each side.
        float du = (sprite.m_118410_() - sprite.m_118409_()) * UV_INSET;
        float dv = (sprite.m_118412_() - sprite.m_118411_()) * UV_INSET;
        float u0 = sprite.m_118409_() + du;
        float u1 = sprite.m_118410_() - du;
        float v0 = sprite.m_118411_() + dv;
        float v1 = sprite.m_118412_() - dv;
        // Corners in quad order: top-left, bottom-left, bottom-right, top-right.
        buffer.m_5483_(c, r, 0).m_85950_(r2, g, bl, 1).m_7421_(u0, v0).m_5752_();
        buffer.m_5483_(c, r + 1, 0).m_85950_(r2, g, bl, 1).m_7421_(u0, v1).m_5752_();
        buffer.m_5483_(c + 1, r + 1, 0).m_85950_(r2, g, bl, 1).m_7421_(u1, v1).m_5752_();
        buffer.m_5483_(c + 1, r, 0).m_85950_(r2, g, bl, 1).m_7421_(u1, v0).m_5752_();
        wanted = true;
      }
    }
    // Stays false when no layer cell had a sprite, for example when the whole range is void or
    // sky.
    return wanted;
  }

}
