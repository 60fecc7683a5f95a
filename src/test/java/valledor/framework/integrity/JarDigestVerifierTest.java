/*
 * Tests that checkDigests accepts a jar whose entry matches its manifest digest. It must reject a
 * jar whose content differs by one letter, and a path where no file exists. The jar helper builds
 * each jar in a temporary folder, with the manifest fixed and only the entry content varying.
 */
package valledor.framework.integrity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarDigestVerifierTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// A jar whose manifest gives a.txt the SHA1-Digest of "hello"; a.txt itself holds content.
	private String jar(String content) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes digest = new Attributes();
		digest.putValue("SHA1-Digest", "qvTGHdzF6KLavt4PO0gs2a6pQ00="); // SHA-1 of "hello", Base64
		mf.getEntries().put("a.txt", digest);
		File f = tmp.newFile();
		// Given to JarOutputStream, the manifest is written as the jar's manifest entry.
		// Try-with-resources closes the stream, so the file is complete before checkDigests reads
		// it.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(f), mf)) {
			out.putNextEntry(new JarEntry("a.txt"));
			out.write(content.getBytes(StandardCharsets.US_ASCII));
		}
		return f.getPath();
	}

	@Test public void checksEachEntryAgainstItsManifestDigest() throws Exception {
		assertTrue(JarDigestVerifier.checkDigests(jar("hello")));
		assertFalse(JarDigestVerifier.checkDigests(jar("hellO")));
		assertFalse(JarDigestVerifier.checkDigests(new File(tmp.getRoot(), "missing.jar").getPath()));
	}
}
