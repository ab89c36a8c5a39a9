package com.calvovia.mmes;

import org.junit.jupiter.api.Test;

class J10ScratchTest
{
	@Test
	void scratch() throws Exception
	{
		long t = System.currentTimeMillis();
		try { java.awt.Desktop.getDesktop().open(new java.io.File("README.md").getAbsoluteFile()); System.out.println("J10 opened"); }
		catch (Exception e) { System.out.println("J10 " + e); }
		System.out.println("J10 ms " + (System.currentTimeMillis() - t));
		try { javax.swing.SwingUtilities.invokeAndWait(() -> { try { java.awt.Desktop.getDesktop().open(new java.io.File("README.md").getAbsoluteFile()); System.out.println("J10 opened edt"); } catch (Exception e) { System.out.println("J10 edt " + e); } }); }
		catch (Exception e) { System.out.println("J10 x " + e); }
		System.out.println("J10 ms " + (System.currentTimeMillis() - t));
	}
}
