/*
 * Round-trips a configuration file. The shipped margeconfig.xml is copied into a temporary folder
 * and read, one value is changed by XPath and written, and a fresh MargeConfiguration reads the
 * file again.
 */
package com.obvedor.bart.marge.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MargeConfigurationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsChangesWritesAndReadsAgain() throws Exception {
		File file = folder.newFile("margeconfig.xml");
		// Working on a copy keeps the shipped file unchanged by write(). The relative source path
		// means the test must run from the project root.
		Files.copy(Paths.get("META-INF/config/margeconfig.xml"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MargeConfiguration config = new MargeConfiguration();
		config.setConfigPath(file.getPath());
		config.read();
		// XPath positions start at 1, so checker[2] is the second checker. There is no third, so
		// getValue gives null.
		assertEquals("mysql", config.getValue("/marge/checkers/checker[2]/type"));
		assertNull(config.getValue("/marge/checkers/checker[3]"));

		config.setValue("/marge/checkers/checker[2]/port", "3307");
		config.write();
		MargeConfiguration again = new MargeConfiguration();
		again.setConfigPath(file.getPath());
		again.read();
		assertEquals("3307", again.getValue("/marge/checkers/checker[2]/port"));
		// The user value, which setValue never touched, survives the write and reread.
		assertEquals("marge", again.getElement("/marge/checkers/checker[2]/user").getTextContent());
	}
}
