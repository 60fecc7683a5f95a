/*
 * Checks that each file named in a JAR's manifest still matches the digest recorded for it.
 * checkDigests opens the archive, hands it to verifyEntries, always closes it, and turns any
 * exception into false. verifyEntries indexes entries by name, then hashes each manifest-listed
 * entry with SHA1, encodes the hash and requires the section's attribute value to end with that
 * text.
 */
package valledor.framework.integrity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import valledor.framework.util.codec.DigestEncoder;

/**
 * Verifier of digest entries for a signed JAR file. For every entry
 * listed in the {@code MANIFEST.MF} file, the SHA1 hash of the
 * corresponding file is calculated, encoded, and compared with the
 * digest stored in the manifest.
 */
public final class JarDigestVerifier {

	/*
	 * Signature file pattern; compiled at class load but not used.
	 */
	private static final Pattern signaturePattern = Pattern.compile(
			"^META-INF/(.*)[.](SF|RSA|DSA)$");
				
    public static boolean checkDigests(String filename) {
        JarFile jarFile;
        boolean b;

        try {
        	System.out.println("checkDigests apkPath=" + filename);
            jarFile = new JarFile(new File(filename));
            try {
                // The finally block releases the archive handle even when verification throws.
                b = verifyEntries(jarFile);
            } finally {
                jarFile.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or an unreadable manifest, becomes false instead
            // of propagating to the caller.
            e.printStackTrace();
            b = false;
        }
        return b;
    }
        
    private static boolean verifyEntries(JarFile jarFile) 
    				throws IOException, NoSuchAlgorithmException {
		int numRead;
		String jarDigest = null;

		// md.digest() resets the instance, so this one MessageDigest serves every entry with no
		// state carried over.
		MessageDigest md = MessageDigest.getInstance("SHA1");
		byte[] buffer = new byte[4096];

		
		// Build Entry name - Entry map
		TreeMap<String, JarEntry> tmapEntries = new TreeMap<String, JarEntry>();
		// Indexing by name lets each manifest section key be looked up directly.
		Enumeration<JarEntry> e = jarFile.entries();
		while (e.hasMoreElements()) {
			JarEntry je = e.nextElement();
			tmapEntries.put(je.getName(), je);
		}

		// For each entry in the manifest
		Iterator<Entry<String, Attributes>> im = jarFile.getManifest()
					.getEntries().entrySet().iterator();
		while (im.hasNext()) {
			// Get the Map entry
			Entry<String, Attributes> me = im.next();

			// Get corresponding file entry in the jar file
			JarEntry je = tmapEntries.get(me.getKey());

			// Calculate new digest for the file
			InputStream inStream = jarFile.getInputStream(je);
			while ((numRead = inStream.read(buffer)) > 0) {
				md.update(buffer, 0, numRead);
			}
			inStream.close();
			String rawDigest = DigestEncoder.encode(md.digest());

			// get MANIFEST.MF digest (the last attribute value is used)
			for (Map.Entry<Object, Object> entry : me.getValue().entrySet()) {
				// With one attribute in a section that value is used; with several, whichever the
				// map iterates last wins.
				jarDigest = entry.getValue().toString();
			}

			// Compare the digests
			if (!jarDigest.endsWith(rawDigest)) {
				return false;
			}
		}

		// Reached only when every section matched, so a manifest with no sections also yields
		// true.
		return true;
	}
}
