/*
 * Issues and checks short one-time tickets for a named service. createTicket packs a random int,
 * the current time and a SHA-1 over those values, the service name and a per-version secret into
 * 32 bytes. It encrypts them with a per-version Blowfish key, adds the version byte and
 * Base64-encodes the result. validateTicket reverses these steps and rejects a ticket that is
 * malformed, too old, bound to another service, or already used. Used tickets go into a shared
 * TicketBin. On each validation a timer listener reaps that bin and drops the cached keys, secrets
 * and time window, so they are loaded again from Configuration.
 */
package de.obnefen.common.ticket;

import de.obnefen.common.blowfish.Blowfish;
import de.obnefen.common.blowfish.BlowfishBlock;
import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.Base64Encoder;
import de.obnefen.common.util.StringUtil;
import de.obnefen.common.util.SyncTimer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class LexTicket {

  /**
   * The secret and Blowfish keys are prefixes that get the version number appended, e.g.
   * KEY_SECRET + 0; the time window key is used as is.
   */
  public static final String KEY_SECRET = "de.obnefen.common.ticket.secret.";
  public static final String KEY_BLOWFISH = "de.obnefen.common.ticket.blowfish." ;
  public static final String KEY_TIMEWINDOW = "de.obnefen.common.ticket.timeWindow" ;

  /**
   * Reap interval of 300000 ms, i.e. 5 minutes.
   */
  private static final long REAP_INTERVAL = 1000L * 60 * 5 ;


  /**
   * Every Java platform must provide SHA-1, so the catch only turns the checked exception into an
   * unchecked one.
   */
  private static MessageDigest buildSHA1() {

    try {
      return MessageDigest.getInstance("SHA-1") ;
    } catch(NoSuchAlgorithmException ex) {
      throw new RuntimeException("No SHA-1 provider", ex) ;
    }

  } // buildSHA1
  
  

  private static LexTicket instance ;
  /**
   * Lazily creates the one shared instance; the lock keeps two threads from each building one,
   * which would give them separate used-ticket bins.
   */
  public static synchronized LexTicket instance() {
  
    if (instance == null) {
      instance = new LexTicket() ;
    }
    return instance ;
  
  } // instance
  

  /**
   * Caches indexed by version; 128 slots match the 0..127 range that blowfish() and secret()
   * accept, and a null slot means not loaded yet.
   */
  private Blowfish[] blowfishs = new Blowfish[128] ;
  private byte[][] secrets = new byte[128][] ;
  /**
   * Null means the window has not been read from Configuration yet.
   */
  private Long timeWindow ;
  private Random random = new Random() ;
  private MessageDigest sha1 = buildSHA1() ;
  private Base64Encoder base64 = Base64Encoder.obnefenInstance() ;

  /**
   * Tickets that passed every check, mapped to the time they were validated; a second validation
   * of the same string is refused here.
   */
  private TicketBin ticketBin = new TicketBin(1024) ;

  /**
   * Runs TicketBinReapListener, which reaps the bin and clears the cached configuration;
   * validateTicket feeds it the current time.
   */
  private SyncTimer ticketBinReaper =
    new SyncTimer(new TicketBinReapListener(), REAP_INTERVAL, true, false) ;


  private LexTicket() {} // LexTicket()
  
  
  /**
   * Nulls every cached key, secret and the window, so the next blowfish(), secret() or
   * timeWindow() call reloads from Configuration.
   */
  public synchronized void clearCachedConfiguration() {
  
    for (int i = 0; i < blowfishs.length; i++) {
      blowfishs[i] = null ;
      secrets[i] = null ;
    }
    timeWindow = null ;
  
  } // clearCachedConfiguration
  
    
  /**
   * Result is 44 Base64 characters for 33 bytes: byte 0 holds a displaced cipher byte, byte 1 the
   * version, and bytes 1..32 in cipher form hold rand (1-4), time (5-12) and the 20-byte SHA-1
   * (13-32).
   */
  public String createTicket(int version, String service)
  throws InvalidTicketVersionException {
  
    int rand = rand() ;
    long time = time() ;
    byte[] hash = hash(version, rand, time, service) ;
    
    // 1 spare byte plus four 8-byte Blowfish blocks: 1 + 4*8 = 33, exactly enough for 4 + 8 + 20
    // payload bytes starting at offset 1.
    byte[] buffer = new byte[33] ;
    fillInt(buffer, 1, rand) ;
    fillLong(buffer, 5, time) ;
    fillBytes(buffer, 13, hash) ;
    
    Blowfish blowfish = blowfish(version) ;
    BlowfishBlock block = new BlowfishBlock() ;
    
    // Each 8-byte block is encrypted on its own with the same key; the one BlowfishBlock is reused
    // as scratch for all four.
    encrypt(buffer, 1, blowfish, block) ;
    encrypt(buffer, 9, blowfish, block) ;
    encrypt(buffer, 17, blowfish, block) ;
    encrypt(buffer, 25, blowfish, block) ;
    
    // The first cipher byte moves to byte 0 so byte 1 can carry the clear version; validateTicket
    // copies it back before decrypting. This must happen after encryption.
    buffer[0] = buffer[1] ;
    buffer[1] = (byte) version ;
    
    // 33 bytes is a multiple of 3, so Base64 gives 33/3*4 = 44 characters with no padding.
    return base64.encode(buffer) ;
  
  } // createTicket
  
  
  /**
   * Throws InvalidTicketException, or its version subclass, on any failed check; returns normally
   * only for a fresh, untampered, unused ticket bound to this service.
   */
  public void validateTicket(String ticket, String service)
  throws InvalidTicketException {
  
    long systemTime = time() ;
    // The reaper runs before any check, so even rejected input drives the cleanup of old entries.
    empowerReaper(systemTime) ;

    // Only 44 characters can decode to the 33 bytes built by createTicket; null and other lengths
    // fail before decoding.
    if (ticket == null || ticket.length() != 44) {
    
      throw new InvalidTicketException("Ticket must be 44 characters long") ;
    
    }
    
    byte[] buffer ;
    
    try {
      buffer = base64.decode(ticket) ;
    } catch(Exception ex) {
      throw new InvalidTicketException("Invalid base64 sequence", ex) ;
    }
    
    if (buffer.length != 33) {
      throw new InvalidTicketException("Base64 decoded ticket must be 33 bytes long") ;
    }
    
    // Read as a signed byte, so values 0x80..0xff become negative and are rejected by blowfish().
    int version = buffer[1] ;
    // Restores the first cipher byte that createTicket moved into byte 0.
    buffer[1] = buffer[0] ;
    
    Blowfish blowfish = blowfish(version) ;
    BlowfishBlock block = new BlowfishBlock() ;
    
    decrypt(buffer, 1, blowfish, block) ;
    decrypt(buffer, 9, blowfish, block) ;
    decrypt(buffer, 17, blowfish, block) ;
    decrypt(buffer, 25, blowfish, block) ;
    
    int rand = readInt(buffer, 1) ;
    long ticketTime = readLong(buffer, 5) ;

    // Age is system time minus ticket time; with the default window of 10000, a ticket made at
    // 1000 still passes at 11000 (age 10000) but fails at 11001 (age 10001).
    if (systemTime - ticketTime > timeWindow()) {
      throw new InvalidTicketException("Timewindow exceeded: "
        + (systemTime - ticketTime) + "ms") ;
    }

    // Recomputed from the decrypted rand and time with the caller's service, so a different
    // service or any altered byte gives a different digest.
    byte[] hash = hash(version, rand, ticketTime, service) ;
    
    if (!compareHash(hash, buffer, 13)) {
      throw new InvalidTicketException("SHA-1 mismatch") ;
    }
    
    // Marking comes last, so only tickets that passed every other check take a place in the bin.
    markTicketUsed(ticket, systemTime) ;

  } // validateTicket

  
  
  /**
   * Changes the interval of the shared reaper timer; the tests use it to make reaping happen
   * often.
   */
  protected void setReapInterval(long millis) {
  
    ticketBinReaper.setInterval(millis) ;
  
  } // setReapInterval
  
  
  private Blowfish blowfish(int version)
  throws InvalidTicketVersionException {
  
    // Masking with 0x7f leaves only 0..127 unchanged; e.g. 128 & 0x7f = 0 and -1 & 0x7f = 127 both
    // differ from the input and are rejected.
    if ((version & 0x7f) != version) {
      throw new InvalidTicketVersionException(version) ;
    }
    
    Blowfish blowfish = blowfishs[version] ;
    
    if (blowfish == null) {
    
      String hexBlowfish = Configuration.instance().getProperty(
        KEY_BLOWFISH + version) ;
        
      if (hexBlowfish == null) {
        throw new InvalidTicketVersionException(version) ;
      }
      
      // The hex string becomes bytes and then big-endian ints; bytesToInts throws unless the key
      // has a multiple of 4 bytes.
      byte[] blowfishKey = StringUtil.hexToBytes(hexBlowfish.toCharArray()) ;

      blowfish = new Blowfish(bytesToInts(blowfishKey, 0, blowfishKey.length)) ;
      
      blowfishs[version] = blowfish ;
    
    }
    
    return blowfish ;
  
  } // blowfish

  
  private byte[] secret(int version) throws InvalidTicketVersionException {
  
    if ((version & 0x7f) != version) {
      throw new InvalidTicketVersionException(version) ;
    }
    
    byte[] secret = secrets[version] ;
    
    // Same lazy per-version caching as blowfish(); a missing property is reported as an invalid
    // version, not as a configuration error.
    if (secret == null) {
    
      String hexSecret = Configuration.instance().getProperty(
        KEY_SECRET + version) ;
        
      if (hexSecret == null) {
        throw new InvalidTicketVersionException(version) ;
      }
      
      secret = StringUtil.hexToBytes(hexSecret.toCharArray()) ;
      
      secrets[version] = secret ;
    
    }
    
    return secret ;
  
  } // secret

  
  /**
   * Passes the current time as the listener's data; onTimer casts it back to a Long, and a
   * listener failure is rethrown unchecked.
   */
  private void empowerReaper(long time) {
  
    try {
      ticketBinReaper.notifyListener(new Long(time)) ;
    } catch(SyncTimer.ListenerException ex) {
      throw new RuntimeException(ex) ;
    }
  
  } // empowerReaper
  
  
  /**
   * TicketBin returns true when the string was already present; that replay becomes an exception.
   */
  private void markTicketUsed(String ticket, long time)
  throws InvalidTicketException {
  
    if (ticketBin.markTicketUsed(ticket, time)) {
      throw new InvalidTicketException("Ticket has already been used") ;
    }
  
  } // markTicketUsed

  
  private void reapUsedTickets(long time) {
  
    // Entries older than twice the window are dropped; with a window of 10000 at time 50000,
    // anything marked before 30000 goes.
    long expire = time - 2L*timeWindow() ;
    ticketBin.removeTickesOlderThan(expire) ;
  
  } // reapUsedTickets

  
  /**
   * Synchronized so concurrent callers do not race on the lazy load; the window is in
   * milliseconds, with a default of "10000" when the key is absent.
   */
  private synchronized long timeWindow() {
  
    if (timeWindow == null) {
      String timeWindowString = Configuration.instance().getProperty(
        KEY_TIMEWINDOW, "10000") ;
      timeWindow = Long.valueOf(timeWindowString) ;
    }
    
    return timeWindow.longValue() ;
  
  } // timeWindow

  
  /**
   * Digest input is rand (4 bytes), time (8), the UTF-8 service, then the secret; e.g. service
   * "test" and a 16-byte secret give 12 + 4 + 16 = 32 bytes.
   */
  private byte[] hash(int version, int rand, long time, String service)
  throws InvalidTicketVersionException {
  
    byte[] secret = secret(version) ;
    byte[] service2 = service(service) ;
    byte[] bytes = new byte[12 + service2.length + secret.length] ;
    
    fillInt(bytes, 0, rand) ;
    fillLong(bytes, 4, time) ;
    fillBytes(bytes, 12, service2) ;
    fillBytes(bytes, 12 + service2.length, secret) ;
    
    // The MessageDigest is shared by all threads and keeps state between calls, so digesting is
    // serialized on it.
    synchronized(sha1) {
      return sha1.digest(bytes) ;
    }
  
  } // hash

  
  private int rand() {
  
    // One Random is shared by all threads; the lock serializes the draws.
    synchronized(random) {
      return random.nextInt() ;
    }
  
  } // rand

  
  private long time() {
  
    return System.currentTimeMillis() ;
  
  } // time

  
  /**
   * UTF-8 support is required on every Java platform, so the catch only turns the checked
   * exception into an unchecked one.
   */
  private static byte[] service(String service) {
  
    try { return service.getBytes("UTF-8") ; }
    catch(UnsupportedEncodingException ex) {
      throw new RuntimeException("UTF-8 not supported?", ex) ;
    }
  
  } // service


  /**
   * Encrypts the 8 bytes at ofs in place by copying them into the scratch block and back.
   */
  private static void encrypt(byte[] buffer, int ofs, Blowfish blowfish, BlowfishBlock block) {
  
    block.setBytes(buffer, ofs) ;
    blowfish.encrypt(block) ;
    block.toBytes(buffer, ofs) ;
  
  } // encrypt

  private static void decrypt(byte[] buffer, int ofs, Blowfish blowfish, BlowfishBlock block) {
  
    block.setBytes(buffer, ofs) ;
    blowfish.decrypt(block) ;
    block.toBytes(buffer, ofs) ;
  
  } // decrypt

  
  private static void fillBytes(byte[] target, int ofs, byte[] source) {
  
    for (int i = 0; i < source.length; i++) {
      target[ofs+i] = source[i] ;
    }
  
  } // fillBytes

  /**
   * Writes the int big-endian into 4 bytes, the high byte first; fillLong does the same with 8
   * bytes.
   */
  private static void fillInt(byte[] target, int ofs, int value) {
  
    target[ofs+0] = (byte) (value >>> 24) ;   
    target[ofs+1] = (byte) (value >>> 16) ;
    target[ofs+2] = (byte) (value >>> 8) ;
    target[ofs+3] = (byte) (value >>> 0) ;
  
  } // fillInt

  private static void fillLong(byte[] target, int ofs, long value) {
  
    target[ofs+0] = (byte) (value >>> 56) ;
    target[ofs+1] = (byte) (value >>> 48) ;
    target[ofs+2] = (byte) (value >>> 40) ;
    target[ofs+3] = (byte) (value >>> 32) ;
    target[ofs+4] = (byte) (value >>> 24) ;
    target[ofs+5] = (byte) (value >>> 16) ;
    target[ofs+6] = (byte) (value >>> 8) ;
    target[ofs+7] = (byte) (value >>> 0) ;
  
  } // fillLong

  /**
   * Only the first byte is left signed; shifting it by 24 drops the extra sign bits, so FF FF FF
   * FE reads back as -2.
   */
  private static int readInt(byte[] source, int ofs) {
    
    return (
      source[ofs+0] << 24
    ) + (
      (source[ofs+1] & 0xff) << 16
    ) + (
      (source[ofs+2] & 0xff) << 8
    ) + (
      source[ofs+3] & 0xff
    ) ;
  
  } // readInt

  /**
   * Same big-endian rule as readInt: the signed first byte lands in the top 8 bits and the rest
   * are masked to 0..255.
   */
  private static long readLong(byte[] source, int ofs) {
    
    long val1 = source[ofs+0] ;
    long val2 = (long) (source[ofs+1] & 0xff) ;
    long val3 = (long) (source[ofs+2] & 0xff) ;
    long val4 = (long) (source[ofs+3] & 0xff) ;
    long val5 = (long) (source[ofs+4] & 0xff) ;
    long val6 = (long) (source[ofs+5] & 0xff) ;
    long val7 = (long) (source[ofs+6] & 0xff) ;
    long val8 = (long) (source[ofs+7] & 0xff) ;
    
    return
      (val1 << 56) +
      (val2 << 48) +
      (val3 << 40) +
      (val4 << 32) +
      (val5 << 24) +
      (val6 << 16) +
      (val7 << 8) +
      val8 ;
  
  } // readLong

  
  /**
   * Groups each 4 bytes into one big-endian int; e.g. 8 key bytes give 2 ints.
   */
  private static int[] bytesToInts(byte[] source, int ofs, int count) {
  
    if (count % 4 != 0) {
      throw new IllegalArgumentException("Must have a multiple of 4 bytes") ;
    }
    
    int[] result = new int[count / 4] ;
    
    for (int i = 0; i < result.length; i++) {
      result[i] = readInt(source, ofs + 4*i) ;
    }
    
    return result ;
  
  } // bytesToInts

  
  /**
   * Checks the 20 digest bytes against the ticket from ofs on and stops at the first byte that
   * differs.
   */
  private static boolean compareHash(byte[] calculatedHash, byte[] ticketHash, int ofs) {
  
    for (int i = 0; i < calculatedHash.length; i++) {
    
      if (calculatedHash[i] != ticketHash[ofs+i]) {
        return false ;
      }
    
    }
    
    return true ;
  
  } // compareHash

  
  /**
   * Inner class, so its calls run on the enclosing LexTicket's cache and bin.
   */
  private class TicketBinReapListener implements SyncTimer.Listener {
  
    TicketBinReapListener() {}
    
    public void onTimer(Object data) throws SyncTimer.ListenerException {
    
      // Clearing first makes reapUsedTickets read a freshly loaded time window.
      clearCachedConfiguration() ;
      reapUsedTickets(((Long) data).longValue()) ;
    
    } // onTimer
  
  }

} // class LexTicket
