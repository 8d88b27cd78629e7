import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

// Starts GameMidlet once in MicroEmulator's Headless host, in this JVM, and paints for the tests.
final class Emulator
{

	static final int BACKGROUND = 0x004080;
	static final int RED = 0xff0000;

	static GameCanvas start() throws InterruptedException
	{
		if(GameGlobals.canvas == null)
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "GameMidlet"});
		for(int i = 0; i < 200 && (GameGlobals.canvas == null || !GameGlobals.canvas.isShown()); i++)
			Thread.sleep(50);
		return GameGlobals.canvas;
	}

	// Under GameGlobals.lock: no dirty rectangle and no repaint pending.
	static void idle()
	{
		GameGlobals.drawTarget.intSlots[2] = 0;
		GameGlobals.midlet.repaintRequested = false;
	}

	// An image of red, with GameCanvas.paint drawn over it; call it holding GameGlobals.lock.
	static Image paint()
	{
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		g.setColor(RED);
		g.fillRect(0, 0, 240, 320);
		GameGlobals.canvas.paint(g);
		return image;
	}

	static int pixel(Image image, int x, int y)
	{
		int rgb[] = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
