/*
 * Installs the signed example cassette once into a new wallet and then checks the results of that
 * install. The wallet, admin permit and install errors are static and set in the @BeforeClass step
 * before any test runs, so every test works against that one installed wallet. One test checks the
 * stored jar, the registered cassette and its bean classes. Others check that a JCM started on an
 * OperationThread completes and leaves a completed log record with its receipt, and that the Cards
 * service creates, changes and deletes an instrument of the cassette's type. The rest check
 * preferences, the code of trust, and a failing install.
 */
package javax.commerce.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.TransactionReceipt;
import javax.commerce.cassette.CassetteClassLoader;
import javax.commerce.cassette.CassetteIdentifier;
import javax.commerce.cassette.RoleTicket;
import javax.commerce.gates.CassetteAdminPermit;
import javax.commerce.gates.LoggingAdminPermit;
import javax.commerce.gates.LoggingGate;
import javax.commerce.gates.WalletAdminPermit;
import javax.commerce.log.LogCompletedRecord;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Installs the signed example cassette into a new wallet, then runs its operation
 * from a JCM and manages a card of its instrument type in the Cards service.
 */
public class CassetteInstallTest {
	static Wallet wallet;
	static CassetteAdminPermit cap;
	/**
	 * Errors returned by the install; installRegistersCassetteAndBeans expects the list to be
	 * empty and prints as "[]".
	 */
	static Vector<String> installErrors;

	@BeforeClass
	public static void install() throws Exception {
		// The errors are kept rather than asserted here, so a failed install shows up as a failing
		// assertion in installRegistersCassetteAndBeans.
		wallet = ExampleCassette.newWallet();
		cap = ExampleCassette.admin(wallet);
		installErrors = ExampleCassette.install(cap, ExampleCassette.SIGNED);
	}

	@Test
	public void installRegistersCassetteAndBeans() throws Exception {
		assertEquals("[]", installErrors.toString());
		assertTrue(new File(JECF.getWalletHome(), "cassettes/example/V1M1/example.jar").isFile());
		Vector<String> ids = new Vector<String>();
		// Collects the identifier of each installed cassette; exactly one, the example's, is
		// expected.
		for (Enumeration e = cap.cassettes(); e.hasMoreElements(); )
			ids.add(((CassetteIdentifier) e.nextElement()).getIdentifier());
		assertEquals("[" + ExampleCassette.ID + "]", ids.toString());
		// The bean is found by name through the wallet and then loaded through the admin permit,
		// which should use a cassette class loader.
		Class op = cap.loadBeanClassByID(wallet.getOperationID("ExampleOperation"));
		assertEquals("example.ExampleOperation", op.getName());
		assertTrue(op.getClassLoader() instanceof CassetteClassLoader);
		// A non-null signer array shows the class came from signed jar entries.
		assertNotNull("signed by the cassette's signer", op.getSigners());
		assertEquals("example.ExampleInstrument",
			cap.loadBeanClassByID(wallet.getOperationID("Example Card")).getName());
	}

	@Test
	public void jcmRunsOperationAndLogsIt() throws Exception {
		// A one-slot array lets the anonymous listener hand its event back to the test thread, and
		// the latch marks when it has done so.
		final TransactionEvent[] done = new TransactionEvent[1];
		final CountDownLatch latch = new CountDownLatch(1);
		new OperationThread(new JCM("op=ExampleOperation\nop.message=Hello\n"), new TransactionListener() {
			public void transactionPerformed(TransactionEvent e) {
				done[0] = e;
				latch.countDown();
			}
		}).start();
		// The wait is bounded: await returns false after 60 seconds with no event, which fails the
		// test instead of hanging it.
		assertTrue(latch.await(60, TimeUnit.SECONDS));
		assertEquals(TransactionEvent.TRANSACTION_COMPLETED, done[0].getID());
		assertTrue(done[0].getSource().getClass().getClassLoader() instanceof CassetteClassLoader);

		LoggingAdminPermit log = ((LoggingGate) wallet.getContext().getGate(LoggingGate.class))
			.getLoggingAdminPermit(new RoleTicket("W_OWNER"));
		LogCompletedRecord record = null;
		// Keeps the last ExampleOperation record the enumeration yields.
		for (Enumeration e = log.findCompleted("logTime", null, null, LogCompletedRecord.class); e.hasMoreElements(); ) {
			LogCompletedRecord r = (LogCompletedRecord) e.nextElement();
			if ("ExampleOperation".equals(r.db_operationName))
				record = r;
		}
		assertNotNull(record);
		assertEquals("Complete", record.db_statusResult);
		TransactionReceipt[] receipts = log.getReceiptsFromData(record.db_receipts);
		// The first receipt's bytes carry the op.message value "Hello" that the JCM passed to the
		// operation.
		assertEquals("Hello", new String(receipts[0].getStandardBytes()));
	}

	@Test
	public void cardsCreateChangeAndDeleteInstrument() throws Exception {
		// a context over the wallet's, as the wallet window's services get
		CommerceContext context = new OperationCContext(wallet.getContext(), null);
		InstrumentAdminService cards = (InstrumentAdminService) context.instantiateBean(InstrumentAdminService.class);
		// the wallet's instrument events refill the card list on threads of their own; here the
		// test refills it in turn
		wallet.removeInstrumentListener(cards);
		// Once the service token is set, the type selector should already show the example
		// cassette's card type.
		cards.setServiceToken(new Integer(1));
		assertEquals("Example Card", cards.instSelector.getSelected());

		cards.createInstName.setText("Test Card");
		press(cards, cards.createButton);
		// The wallet listener was removed above, so the card list is refilled by hand before the
		// new card is selected by the first key in instances.
		cards.fillInstruments();
		cards.instrumentSelected((Integer) cards.instances.keys().nextElement());
		Instrument card = cards.lastInstrument;
		assertEquals("Test Card", card.getName());
		assertTrue(card.getClass().getClassLoader() instanceof CassetteClassLoader);

		// The number is set by reflection because the test code only knows the card as an
		// Instrument.
		card.getClass().getMethod("setNumber", String.class).invoke(card, "4111");
		press(cards, cards.modifyButton);
		// Reading the row back from the wallet proves the Modify button stored the change and did
		// not only change the bean in memory.
		Instrument stored = wallet.getInstrument(context, cards.lastBeanData.instRow);
		assertEquals("4111", stored.getClass().getMethod("getNumber").invoke(stored));

		press(cards, cards.deleteButton);
		assertFalse(cards.instCursor.rows().hasMoreElements());
	}

	/** A preference kept under a name reads back, and so does the wallet's own code of trust. */
	@Test
	public void namedPreferenceAndCodeOfTrustReadBack() throws Exception {
		WalletAdminPermit wap = wallet.getWalletAdminPermit(new RoleTicket("W_OWNER"));
		DataStore ds = wap.getPreferenceDataStore("example.greeting");
		ds.setObject("Hello");
		ds.commit();
		assertEquals("Hello", wap.getPreferenceDataStore("example.greeting").getObject());
		// On a new wallet the code of trust is empty until it is set.
		assertEquals("", wap.getCodeOfTrust());
		wap.setCodeOfTrust("blue heron");
		assertEquals("blue heron", wap.getCodeOfTrust());
	}

	/** An install thread that fails before its operation starts still releases the thread waiting on it. */
	@Test(timeout = 60000)
	public void failedInstallReleasesItsCaller() throws Exception {
		OperationThread caller = new OperationThread(new JCM("op=ExampleOperation\n"));
		// The install JCM names only op=install. doInstallation must return false, and the timeout
		// turns a hang in releasing the caller into a failure.
		assertFalse(caller.new InstallAdaptor().doInstallation(new JCM("op=install\n")));
	}

	/**
	 * Sends the ActionEvent straight to actionPerformed on the test thread, so the handler has
	 * finished by the time press returns.
	 */
	static void press(InstrumentAdminService cards, Object button) {
		cards.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}
}
