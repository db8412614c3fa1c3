/*
 * Renders a scrolling, tile-based view. Callers queue tiles with level coordinates, a tile index,
 * a palette index and a rotation code; render draws them into an off-screen view image and copies
 * that to the given Graphics. Tile images are built on first use as in-memory PNGs from raw tile
 * bytes and a palette block, then cached per palette and tile. Callers set tileData and
 * paletteData before allocateBuffers, set sourceImage before configure, and call configure before
 * render, which returns early until a view image exists. enqueue, clear and render share the
 * object lock, so the queue cannot change while it is being drawn.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileRenderer {
	   /**
	    * Counts of 8-pixel tiles, including a one-tile border on each side added by configure.
	    */
	   private int cols, rows;
	   private int bufWidth, bufHeight;
	   private int mode;

	   private Image buffer;
	   private Image viewBuffer;
	   private Graphics bufferGraphics;
	   private Graphics viewGraphics;
	   private DirectGraphics viewDirect;

	   private int clipX, clipY;

	   public int scrollX, scrollY;
	   public Image sourceImage;
	   public byte[][] tileData;
	   public byte[][] paletteData;
	   public short[] levelMap;
	   public int levelCols, levelRows;
	   public int levelWidth, levelHeight;

	   private Image stripImage;
	   private Image rotatedStrip;
	   private Image alternateStrip;

	   /**
	    * Cache indexed [palette][tile]; an entry stays null until render first needs that pairing.
	    */
	   public Image[][] tileImages;
	   // entries of five shorts: x, y, tile, palette, rotation
	   private short[] drawQueue;
	   /**
	    * Counts shorts, not entries, so it advances by five per queued tile.
	    */
	   public int queueCount;

	   RotateItApp app;

	   /**
	    * The standard eight-byte PNG file signature, copied to the start of every built tile
	    * image.
	    */
	   private static final byte[] PNG_SIGNATURE = {
		      (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
		   };

		   private static final byte[] TRNS_CHUNK = {
		      0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102
		   };

		   private static final byte[] IEND_CHUNK = {
		      0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
		   };

	   public TileRenderer(RotateItApp app) {
	      this.app = app;
	   }

	   public void allocateBuffers() {
	      this.tileImages = new Image[this.paletteData.length][this.tileData.length];
	      // At five shorts per entry, 1055 shorts hold 211 queued tiles.
	      this.drawQueue = new short[1055];
	   }

	   public void configure(int cols, int rows, int mode) {
	      // For example, cols 20 gives 22 columns, bufWidth 176 and a view 160 pixels wide,
	      // because the view drops the 8-pixel border on both sides.
	      this.cols = cols + 2;
	      this.rows = rows + 2;
	      this.bufWidth = (cols + 2) << 3;
	      this.bufHeight = (rows + 2) << 3;
	      this.mode = mode;
	      this.buffer = null;
	      this.viewBuffer = null;
	      this.bufferGraphics = null;
	      this.viewGraphics = null;
	      this.viewDirect = null;
	      switch (this.mode) {
	         case 0:
	            this.buffer = Image.createImage(this.bufWidth, this.bufHeight);
	            this.viewBuffer = Image.createImage(this.bufWidth - 16, this.bufHeight - 16);
	            break;
	         case 1:
	         case 2:
	            // Modes 1 and 2 swap width and height, so the buffers are laid out turned a
	            // quarter turn.
	            this.buffer = Image.createImage(this.bufHeight, this.bufWidth);
	            this.viewBuffer = Image.createImage(this.bufHeight - 16, this.bufWidth - 16);
	      }

	      this.stripImage = null;
	      this.rotatedStrip = null;
	      this.alternateStrip = null;
	      switch (this.mode) {
	         case 1:
	            // Each strip is as wide as sourceImage is tall and 8 pixels high, and receives
	            // sourceImage drawn with a rotation. Image.createImage(Image) then keeps an
	            // immutable copy of it.
	            Image strip = Image.createImage(this.sourceImage.getHeight(), 8);
	            DirectUtils.getDirectGraphics(strip.getGraphics()).drawImage(this.sourceImage, 0, 0, Graphics.TOP | Graphics.LEFT, 90);
	            this.rotatedStrip = Image.createImage(strip);
	            Image strip1 = Image.createImage(this.sourceImage.getHeight(), 8);
	            DirectUtils.getDirectGraphics(strip1.getGraphics()).drawImage(this.sourceImage, 0, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL | 90);
	            this.alternateStrip = Image.createImage(strip1);
	            break;
	         case 2:
	            Image strip2 = Image.createImage(this.sourceImage.getHeight(), 8);
	            DirectUtils.getDirectGraphics(strip2.getGraphics()).drawImage(this.sourceImage, 0, 0, Graphics.TOP | Graphics.LEFT, 270);
	            this.rotatedStrip = Image.createImage(strip2);
	            Image strip3 = Image.createImage(this.sourceImage.getHeight(), 8);
	            DirectUtils.getDirectGraphics(strip3.getGraphics()).drawImage(this.sourceImage, 0, 0, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL | 270);
	            this.alternateStrip = Image.createImage(strip3);
	      }

	      this.bufferGraphics = this.buffer.getGraphics();
	      this.viewGraphics = this.viewBuffer.getGraphics();
	      this.viewDirect = DirectUtils.getDirectGraphics(this.viewGraphics);
	   }


	   private int clamp(int value, int min, int max) {
	      if (value < min) {
	         return min;
	      } else {
	         return value > max ? max : value;
	      }
	   }

	   public void setScroll(int x, int y) {
	      // The upper limit equals the level size minus the view size. For example, levelWidth 320
	      // and bufWidth 176 cap scrollX at 160, so the view never runs past the level edge.
	      this.scrollX = (short)this.clamp(x, 0, this.levelWidth - this.bufWidth + 16);
	      this.scrollY = (short)this.clamp(y, 0, this.levelHeight - this.bufHeight + 16);
	      // Trails the scroll by half a tile and is held within the full buffer's range. With the
	      // same sizes, x = 200 gives scrollX 160 and clipX 144.
	      this.clipX = (short)this.clamp(x - 8, 0, this.levelWidth - this.bufWidth);
	      this.clipY = (short)this.clamp(y - 8, 0, this.levelHeight - this.bufHeight);
	   }

	   // Assembles a PNG in memory from the tile header, the palette block and the tile's rows
	   public void buildTileImage(int tileIndex, int paletteIndex) {
	      byte[] tile = this.tileData[tileIndex];
	      byte[] palette = this.paletteData[paletteIndex];
	      // Each image row takes one extra leading byte, and 15 more bytes are copied from the
	      // tile before the pixels. An 8×8 tile gives dataLen 87 and a 933-byte PNG.
	      int dataLen = (tile[0] + 1) * tile[1] + 15;
	      byte[] png = new byte[826 + dataLen + 20];
	      int i;


	      for (i = 0; i < 8; i++) {
	         png[i] = PNG_SIGNATURE[i];
	      }

	      // The 25 bytes at tile offset 4 go directly after the signature.
	      for (i = 0; i < 25; i++) {
	         png[i + 8] = tile[i + 4];
	      }

	      for (i = 0; i < 780; i++) {
	         png[i + 33] = palette[i];
	      }

	      for (i = 0; i < 13; i++) {
	         png[i + 813] = TRNS_CHUNK[i];
	      }

	      for (i = 0; i < 15; i++) {
	         png[i + 826] = tile[i + 29];
	      }

	      // The byte before each row, at 841 + r * (width + 1), is never written and keeps the
	      // zero from array creation.
	      for (int r = 0; r < tile[1]; r++) {
	         for (int c = 0; c < tile[0]; c++) {
	            png[c + r * (tile[0] + 1) + 842] = tile[44 + c + r * tile[0]];
	         }
	      }

	      // The 8 tile bytes that follow the pixel rows are placed straight after the image data,
	      // before the closing chunk.
	      for (i = 0; i < 8; i++) {
	         png[i + 826 + dataLen] = tile[i + 44 + tile[0] * tile[1]];
	      }

	      for (i = 0; i < 12; i++) {
	         png[i + 826 + dataLen + 8] = IEND_CHUNK[i];
	      }
	      this.tileImages[paletteIndex][tileIndex] = Image.createImage(png, 0, png.length);
	   }


	   /**
	    * A queued entry counts as a match when both coordinates differ by at most 1 pixel and the
	    * tile and rotation are equal. The palette index is not compared.
	    */
	   private byte isDuplicate(int x, int y, int tileIdx, int paletteIdx, int rot) {
	      int i = 0;
	      while (i < this.queueCount) {
	         short qx = this.drawQueue[i++];
	         short qy = this.drawQueue[i++];
	         short qTile = this.drawQueue[i++];
	         short qPalette = this.drawQueue[i++];
	         short qRot = this.drawQueue[i++];
	         if (Math.abs(x - qx) < 2 && Math.abs(y - qy) < 2 && tileIdx == qTile && rot == qRot) {
	            return 1;
	         }
	      }
	      return 0;
	   }

	   public synchronized void enqueue(int x, int y, int tileIdx, int paletteIdx, int rot) {
	      if (this.isDuplicate(x, y, tileIdx, paletteIdx, rot) == 1) {
	         return;
	      }
	      // Coordinates and indices are narrowed to short for storage.
	      this.drawQueue[this.queueCount++] = (short)x;
	      this.drawQueue[this.queueCount++] = (short)y;
	      this.drawQueue[this.queueCount++] = (short)tileIdx;
	      this.drawQueue[this.queueCount++] = (short)paletteIdx;
	      this.drawQueue[this.queueCount++] = (short)rot;
	   }

	   public synchronized void clear() {
	      this.queueCount = 0;
	   }

	   public synchronized void render(Graphics graphics, int destX, int destY) {
	      if (this.viewBuffer == null) {
	         return;
	      }
	      graphics.setColor(0);
	      // Clears an area screenCols × screenRows tiles in size. sourceImage is then centred at
	      // half those pixel sizes (<<2 is ×4).
	      this.viewGraphics.fillRect(0, 0, RotateItApp.screenCols << 3, RotateItApp.screenRows << 3);
	      if (this.sourceImage != null) {
	         this.viewGraphics.drawImage(this.sourceImage, RotateItApp.screenCols << 2, RotateItApp.screenRows << 2, Graphics.HCENTER | Graphics.VCENTER);
	      }
	      int i = 0;
	      while (i < this.queueCount) {
	         short px = this.drawQueue[i++];
	         short py = this.drawQueue[i++];
	         short tileIdx = this.drawQueue[i++];
	         short paletteIdx = this.drawQueue[i++];
	         short rot = this.drawQueue[i++];
	         byte[] tile = this.tileData[tileIdx];
	         // The PNG for this palette and tile is built here on first use, inside the lock.
	         if (this.tileImages[paletteIdx][tileIdx] == null) {
	            this.buildTileImage(tileIdx, paletteIdx);
	         }
	         // Only mode 0 draws queued tiles; in modes 1 and 2 the loop reads entries without
	         // drawing them.
	         switch (this.mode) {
	            case 0:
	               if (rot == 0) {
	                  // tile[0] and tile[1] act as width and height, and tile[2] and tile[3] as
	                  // the anchor offset subtracted from the level position.
	                  this.viewGraphics.drawImage(this.tileImages[paletteIdx][tileIdx], px - this.scrollX - tile[2], py - this.scrollY - tile[3], Graphics.TOP | Graphics.LEFT);
	               } else {
	                  int ox = 0;
	                  int oy = 0;
	                  int angle = 0;
	                  // The anchor offset is moved to where that transform places it. For example,
	                  // in rot 2 (180°) an 8×8 tile with anchor (2,3) uses ox 6 and oy 5.
	                  switch (rot) {
	                     case 1:
	                        ox = tile[1] - tile[3];
	                        oy = tile[2];
	                        angle = 270;
	                        break;
	                     case 2:
	                        ox = tile[0] - tile[2];
	                        oy = tile[1] - tile[3];
	                        angle = 180;
	                        break;
	                     case 3:
	                        ox = tile[3];
	                        oy = tile[0] - tile[2];
	                        angle = 90;
	                        break;
	                     case 4:
	                        ox = tile[0] - tile[2];
	                        oy = tile[3];
	                        angle = DirectGraphics.FLIP_HORIZONTAL;
	                        break;
	                     case 5:
	                        ox = tile[2];
	                        oy = tile[1] - tile[3];
	                        angle = DirectGraphics.FLIP_VERTICAL;
	                        break;
	                     case 6:
	                        ox = tile[3];
	                        oy = tile[2];
	                        angle = DirectGraphics.FLIP_VERTICAL | 90;
	                        break;
	                     case 7:
	                        ox = tile[1] - tile[3];
	                        oy = tile[0] - tile[2];
	                        angle = DirectGraphics.FLIP_HORIZONTAL | 90;
	                  }

	                  this.viewDirect.drawImage(this.tileImages[paletteIdx][tileIdx], px - this.scrollX - ox, py - this.scrollY - oy, Graphics.TOP | Graphics.LEFT, angle);
	               }
	         }
	      }
	      // The application overlay is drawn on the view image after the tiles, and the finished
	      // view is then copied to the destination.
	      app.drawGame(this.viewGraphics);
	      graphics.drawImage(this.viewBuffer, destX, destY, Graphics.TOP | Graphics.LEFT);
	   }
	}
