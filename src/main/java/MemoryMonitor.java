/*
 * Daemon thread that, once a second, computes heap in use as total minus free memory and posts it
 * in whole megabytes to the label on the event thread.
 */
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class MemoryMonitor extends Thread {
	
	public JLabel label = null;
	
	public MemoryMonitor(InfoPanel infoPanel, JLabel memoryLabel) {
		super();
		this.setDaemon(true);
		label = memoryLabel;
		
	}
	
	public final void run() {
		while(true) {
			try {
				TimeUnit.SECONDS.sleep(1L);
			} catch (Exception e) {
			}
			int usedMB = (int) ((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1048576);
			// Swing components are changed on the event thread only.
			SwingUtilities.invokeLater(() -> label.setText(usedMB+"MB"));
		}
	}
}
