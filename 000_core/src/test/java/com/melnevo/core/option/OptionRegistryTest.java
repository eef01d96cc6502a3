package com.melnevo.core.option;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melnevo.core.authenticate.ESsoAuthenticatorType;
import com.melnevo.core.authenticate.ISsoAuthenticatorOption;
import com.melnevo.core.authenticate.SamlAuthenticatorOption;
import com.melnevo.core.config.InstanceConfiguration;
import com.melnevo.core.index.IStorageInfo;
import com.melnevo.core.option.server.ServerOptionIndex;
import com.melnevo.core.option.server.ServerOptionRegistry;
import com.melnevo.core.option.user.UserOptionIndex;
import com.melnevo.core.option.user.UserOptionRegistry;
import com.melnevo.core.options.AdminContactUrlOption;
import com.melnevo.core.options.ShadowModeOption;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.config.DatabaseConfiguration;
import org.conqat.engine.persistence.config.DatabaseConfiguration.EDatabaseType;
import org.conqat.engine.persistence.index.schema.GlobalStorageSystem;
import org.junit.jupiter.api.Test;

/** Tests the server options from the admin settings and the user options. */
class OptionRegistryTest {

	@Test
	void adminSettingsWinOverStoredValues() throws Exception {
		GlobalStorageSystem storage = openStorage();
		ServerOptionIndex index = storage.openGlobalIndex(ServerOptionIndex.class);
		// Two stored entries, of which the admin settings below mention only corp.
		index.setMultiOption("corp", new SamlAuthenticatorOption());
		index.setMultiOption("other", new SamlAuthenticatorOption());

		// The registry is a singleton, so each test resets it to {} at its end to keep later tests
		// unaffected.
		ServerOptionRegistry.getInstance().loadServerOptionsFromFileContent("""
				{"admin.contact": {"contact": "a@b.c"}, "shadow.mode": {"enabled": true},
				 "authentication.saml": {"corp": {"displayName": "Corp"}}}
				""");

		assertEquals("a@b.c", AdminContactUrlOption.getAdministratorContactInformation(storage));
		assertTrue(ShadowModeOption.isShadowModeEnabled(storage));
		Map<String, IOption> saml = ServerOptionRegistry
				.getServerMultiOptionAll(ESsoAuthenticatorType.SAML.getOptionId(), index);
		// Entries absent from the admin settings stay, so the stored "other" remains.
		assertEquals(Set.of("corp", "other"), saml.keySet());
		ISsoAuthenticatorOption corp = (ISsoAuthenticatorOption) saml.get("corp");
		// The display name from the admin settings wins over the stored entry.
		assertEquals("Corp", corp.getDisplayName());
		// The target is percent-encoded into the query: "/dashboard?p=1" becomes
		// %2Fdashboard%3Fp%3D1.
		assertEquals("http://host/api/auth/saml/corp/login?target=%2Fdashboard%3Fp%3D1",
				corp.buildRedirectionLink(URI.create("http://host/"), "/dashboard?p=1").orElseThrow());
		ServerOptionRegistry.getInstance().loadServerOptionsFromFileContent("{}");
	}

	@Test
	void adminSettingsSkipOnlyInvalidEntries() throws Exception {
		GlobalStorageSystem storage = openStorage();
		// "yes please" is not a boolean, so only that entry is dropped while the contact still
		// applies.
		ServerOptionRegistry.getInstance().loadServerOptionsFromFileContent("""
				{"admin.contact": {"contact": "ops@example.org"}, "shadow.mode": {"enabled": "yes please"}}
				""");
		assertEquals("ops@example.org", AdminContactUrlOption.getAdministratorContactInformation(storage));
		// The invalid entry leaves shadow mode at its default, off.
		assertFalse(ShadowModeOption.isShadowModeEnabled(storage));
		// Content that is not JSON is rejected as a whole, and the previous settings stay in
		// effect.
		ServerOptionRegistry.getInstance().loadServerOptionsFromFileContent("not json");
		assertEquals("ops@example.org", AdminContactUrlOption.getAdministratorContactInformation(storage));
		ServerOptionRegistry.getInstance().loadServerOptionsFromFileContent("{}");
	}

	@Test
	void userOptionsHoldDefaultsAndStoredValues() throws Exception {
		UserOptionIndex index = openStorage().openGlobalIndex(UserOptionIndex.class);
		TestUserOption stored = new TestUserOption();
		stored.value = "mine";
		index.setUserOption("anna", stored);

		// A user without a stored value gets the option with its defaults.
		Map<String, IOption> bobs = UserOptionRegistry.getInstance().getOptions("bob", index);
		// TestUserOption is the only user option, so the map holds one key.
		assertEquals(Set.of(TestUserOption.ID), bobs.keySet());
		assertEquals("default", ((TestUserOption) bobs.get(TestUserOption.ID)).value);
		IOption annas = UserOptionRegistry.getInstance().getOptions("anna", index).get(TestUserOption.ID);
		assertEquals("mine", ((TestUserOption) annas).value);
	}

	private static GlobalStorageSystem openStorage() throws Exception {
		return new GlobalStorageSystem(new DatabaseConfiguration(EDatabaseType.MEMORY, null, null)
				.createStorageSystemProvider(1).openStorageSystem("__global__"));
	}

	/** A user option, found by the class index. */
	@Option(id = TestUserOption.ID, name = "Test", type = EOptionType.USER)
	public static class TestUserOption implements IOption {

		/**
		 * The id must match the annotation's id, which the test looks options up by.
		 */
		static final String ID = "test.user";

		@JsonProperty("value")
		String value = "default";

		@Override
		public String validate(IStorageInfo storageInfo, InstanceConfiguration instanceConfiguration) {
			// Null means the value is valid.
			return null;
		}
	}
}
