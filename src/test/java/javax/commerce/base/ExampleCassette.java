package javax.commerce.base;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.commerce.cassette.CassetteDescriptor;
import javax.commerce.cassette.CassetteIdentifier;
import javax.commerce.cassette.InstallDriver;
import javax.commerce.cassette.InstallEvent;
import javax.commerce.cassette.InstallListener;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.CassetteAdminPermit;

/**
 * The example cassette of examples/cassette (the build makes target/example-cassette/example.jar,
 * signed with the example CASSETTE key, and example-unsigned.jar), a wallet to install it in, and
 * its installation through the install driver as the install window runs it.
 */
class ExampleCassette {
	static final String ID = "example_1.1";
	static final File SIGNED = new File("target/example-cassette/example.jar");
	static final File UNSIGNED = new File("target/example-cassette/example-unsigned.jar");

	/** A new wallet in a new home, opened as the wallet's login opens it. */
	static Wallet newWallet() throws Exception {
		// Each call points user.home at a fresh temp directory before init, so each wallet starts
		// in an empty home.
		System.setProperty("user.home", Files.createTempDirectory("cassette").toString());
		JECF.synchronousInit();
		String file = new File(JECF.getWalletHome(), "tester.wlt").getPath();
		new JECFNewUser("tester", "secret", "", "", file);
		Wallet wallet = JECF.getWallet(file, "tester", "secret");
		wallet.getContext();
		return wallet;
	}

	static CassetteAdminPermit admin(Wallet wallet) throws Exception {
		return wallet.getCassetteGate().getCassetteAdminPermit(new RoleTicket("C_ADMIN"));
	}

	/**
	 * Installs the cassette from the file: URL of jar: doFullInstallation fetches the install
	 * target, then startInstall (the window's Proceed) downloads, checks and registers it. Returns
	 * the error messages the installer reported, and last what doFullInstallation threw.
	 */
	static Vector<String> install(CassetteAdminPermit cap, File jar) throws Exception {
		final InstallDriver driver = cap.getInstallDriver();
		final Events events = new Events();
		driver.addInstallListener(events);
		final CassetteDescriptor cd = new CassetteDescriptor();
		cd.setIdentifier(ID);
		cd.setLocator(0, new URL("file:" + jar.getPath()));
		// doFullInstallation runs on its own thread. This thread can then wait for the install
		// target and press Proceed with startInstall, as the install window does.
		Thread t = new Thread() {
			public void run() {
				try {
					driver.doFullInstallation(new CassetteDescriptor[] { cd }, new CassetteDescriptor[0]);
				} catch (Exception e) {
					// A throw from the other thread is kept as the last error instead of being
					// lost with that thread.
					events.errors.add(e.toString());
				}
			}
		};
		t.start();
		// Waits at most 60 s. A timeout fails with whatever errors were gathered so far.
		if (!events.targets.await(60, TimeUnit.SECONDS))
			throw new AssertionError("install target not fetched: " + events.errors);
		driver.startInstall();
		// The join is bounded. If the install is still running after 60 s, no error is raised here
		// and the errors seen so far are returned.
		t.join(60000);
		return events.errors;
	}

	/** Records the errors the installer reports; targets opens when the install target is fetched. */
	static class Events implements InstallListener {
		/**
		 * This is a Vector because the installer's callbacks and the installing thread both add to
		 * it while this thread reads it.
		 */
		Vector<String> errors = new Vector<String>();
		/**
		 * The count is 1, so the first targetDownloadSuccess opens the latch and later calls
		 * change nothing.
		 */
		CountDownLatch targets = new CountDownLatch(1);

		public void targetDownloadSuccess() { targets.countDown(); }
		public void targetError(InstallEvent e) { errors.add(e.getDescription()); }
		public void cassetteError(InstallEvent e) { errors.add(e.getDescription()); }
		public void installError(InstallEvent e) { errors.add(e.getDescription()); }
		public void statusChanged(InstallEvent e) { }
		public void targetDownloading(InstallEvent e) { }
		public void cassetteDownloading(InstallEvent e) { }
		public void installSuccess(InstallEvent e) { }
		public void cassetteDownloadSuccess() { }
		public void platformInstallSuccess() { }
		public void databaseInstallSuccess() { }
		public void installationStatusMessage(String s) { }
		public void additionalCassetteInfo(CassetteIdentifier i, String name, String message) { }
	}
}
