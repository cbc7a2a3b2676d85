package com.cyrorel.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The saved accounts: newest first, one random account, a round trip through the encrypted store. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccountManager.initAccountManager(activity);
		// The store outlives a single test, so earlier accounts are removed first.
		AccountManager.removeAllAccount();
	}

	private static Account account(String type, String name, String pwd, String aid) {
		Account account = new Account();
		account.setType(type);
		account.setAccount(name);
		account.setPwd(pwd);
		account.setAid(aid);
		return account;
	}

	private static String names() {
		StringBuilder names = new StringBuilder();
		for (Account account : AccountManager.getAccountList().getAll()) {
			names.append(account.getAccount()).append(',');
		}
		return names.toString();
	}

	@Test
	public void newestFirstOneRandomAndBackFromTheStore() {
		AccountManager.setAccount(account("type.common", "a@example.com", "p1", "1"));
		AccountManager.setRandomAccount(account("", "guest1", "r1", "2"));
		AccountManager.setAccount(account("", "b@example.com", "p2", "3"));
		AccountManager.setAccount(account("", "A@example.com", "p3", null));
		AccountManager.setRandomAccount(account("", "guest2", "r2", "4"));
		assertEquals("guest2,A@example.com,b@example.com,", names());
		assertEquals("type.common", AccountManager.getAccountList().getAll().get(1).getType());

		// Re-init reads the list back from the encrypted store, so this checks the persisted form.
		AccountManager.initAccountManager(activity);
		assertEquals("guest2,A@example.com,b@example.com,", names());
		Account current = AccountManager.getCurrentAccount();
		// The random account comes back typed type.random even though it was saved with "".
		assertEquals("type.random", current.getType());
		assertEquals("r2", current.getPwd());
		assertEquals("4", current.getAid());
		assertEquals("guest2", AccountManager.getRandomAccount().getAccount());
	}

	@Test
	public void bindingReplacesTheSavedRandomAccountButNoOtherOne() {
		AccountManager.setAccount(account("type.common", "a@example.com", "p1", "1"));
		AccountManager.setRandomAccount(account("", "guest1", "r1", "2"));
		Account random = AccountManager.getCurrentAccount();
		random.setAccount("c@example.com");
		random.setPwd("p3");
		AccountManager.setBindAccount(random);
		// Binding the current random account replaces its entry with the bound name and moves it
		// to the front.
		assertEquals("c@example.com,a@example.com,", names());

		Account google = account("type.google", null, null, "5");
		AccountManager.setCurrentAccount(google);
		google.setAccount("d@example.com");
		google.setPwd("p4");
		AccountManager.setBindAccount(google);
		// Binding a non-random account adds a new entry instead of replacing one.
		assertEquals("d@example.com,c@example.com,a@example.com,", names());
		assertEquals("type.common", AccountManager.getCurrentAccount().getType());
	}
}
