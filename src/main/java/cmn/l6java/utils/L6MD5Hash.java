package cmn.l6java.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of strings: Init, Update..., Digest, then GetDigestHexString.
 */
public class L6MD5Hash {

    private MessageDigest m_md;
    private byte[] m_digest = null;

    public L6MD5Hash() {
        try {
            m_md = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is turned
            // unchecked so callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    public void Init() {
        m_md.reset();
        m_digest = null;
    }

    /**
     * Adds the UTF-8 bytes of s.
     */
    public void Update(String s) { m_md.update(s.getBytes(StandardCharsets.UTF_8)); }

    /**
     * digest() also resets the MessageDigest, so a later Update starts a new hash; the result
     * stays readable until Init.
     */
    public void Digest() { m_digest = m_md.digest(); }

    /**
     * @return the digest as 32 lower-case hex characters, or null before Digest()
     */
    public String GetDigestHexString() {
        if (m_digest == null) return null;
        StringBuilder sb = new StringBuilder(32);
        for (byte b : m_digest)
            sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }

}
