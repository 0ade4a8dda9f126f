/*
 * Keeps one lookup table per language name, each mapping a base R.string constant to the constant
 * of the same name with that language's suffix. Lookups fall back to the constant they were given.
 * getInstance fills every table on its first call, so the tables are empty until then.
 * translateForLanguage picks a table by an exact lowercase language string, and translateWithMap
 * returns the mapped constant or the input. The two current-language methods read the name from
 * FishTrackerApplication.getLanguage() on each call and go through the same path, and because
 * every table is static, all Translations objects and any outside reader share them.
 */
package unnamed;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;

import java.util.HashMap;

/**
 * Translations has no per-object state, so every object of it behaves the same. getInstance both
 * creates the shared object and fills the tables. The lookup methods need an object only because
 * they are not static, and an object made with new before any getInstance call would look up in
 * empty tables and return every input unchanged.
 */
public class Translations {
  
  
  /**
   * Holds the object getInstance hands out and stays null until the first getInstance call.
   * Because it is public, setting it back to null makes the next getInstance call build a new
   * object and run every put again. That rewrites the same key and value pairs without adding
   * entries, since a HashMap keeps one value per key.
   */
  public static Translations instance = null;
  
  /**
   * Maps each base constant to its _tamil counterpart. Besides the keys shared with the other
   * tables, only this table gets the run of twenty-four tamil-only entries at the end of
   * getInstance, so it holds more keys than any other table.
   */
  public static HashMap<Integer,Integer> tamilLabels = new HashMap<Integer,Integer>();
  /**
   * Read only when the language string equals "malayalam" exactly. Like the other tables it is
   * public and mutable, so a put from outside this class would change what every later lookup
   * returns for that key.
   */
  public static HashMap<Integer,Integer> malayalamLabels= new HashMap<Integer,Integer>();
  /**
   * Read for "telugu". It gets an entry in every multi-language block, including the
   * seven-language ones, and lacks only the tamil-only keys.
   */
  public static HashMap<Integer,Integer> teluguLabels= new HashMap<Integer,Integer>();
  /**
   * Read for "kannada". A constant that has no key here, such as R.string.label_welcome, which
   * only tamilLabels holds, comes back from translateWithMap unchanged.
   */
  public static HashMap<Integer,Integer> kannadaLabels= new HashMap<Integer,Integer>();
  /**
   * Read for "hindi". Keys are the unsuffixed constants, so looking up R.string.label_login here
   * returns R.string.label_login_hindi. Looking up R.string.label_login_hindi finds no key and
   * returns that same constant.
   */
  public static HashMap<Integer,Integer> hindiLabels= new HashMap<Integer,Integer>();
  /**
   * Read for "marathi". Its key set matches hindiLabels, because every block that fills one of the
   * two also fills the other.
   */
  public static HashMap<Integer,Integer> marathiLabels= new HashMap<Integer,Integer>();
  /**
   * Read for "gujarati". It is the last table filled in the seven-language blocks, so its key set
   * matches the marathi and hindi tables.
   */
  public static HashMap<Integer,Integer> gujaratiLabels= new HashMap<Integer,Integer>();
  /**
   * Read for "bengali". It gets no entry in the thirteen seven-language blocks
   * (label_fishing_net_height through label_cut) or in the tamil-only run. For those keys
   * translateForLanguage("bengali", key) returns the key unchanged.
   */
  public static HashMap<Integer,Integer> bengaliLabels= new HashMap<Integer,Integer>();
  /**
   * Read only for the exact string "odiya"; any other spelling reaches the final else and gets the
   * input back. It is filled in the same blocks as bengaliLabels, so it lacks the same thirteen
   * keys and every tamil-only key.
   */
  public static HashMap<Integer,Integer> odiyaLabels= new HashMap<Integer,Integer>();
  
  private static HashMap<Integer,Integer> englishLabels= new HashMap<Integer,Integer>();
  
  /**
   * Creates the shared object and fills all nine public tables, but only on a call that finds
   * instance null. Later calls skip the whole block and return the same object, so while instance
   * stays set the puts do not run again. Code that reads tamilLabels or the other tables directly
   * must call getInstance first, or it will see empty maps.
   */
  public static Translations getInstance(){
    // This null test is what limits the fill to one run. Once instance is set, calls go straight
    // to the return and the tables keep whatever they hold.
    if(instance ==null){
      instance = new Translations();
      
      // Each block fills one key across the tables: the key is the unsuffixed constant and the
      // value is the constant with the language suffix. For example,
      // translateForLanguage("telugu", R.string.label_next) returns R.string.label_next_telugu.
      // Put order does not matter, because each table is a HashMap keyed by the constant.
      tamilLabels.put(R.string.label_next, R.string.label_next_tamil);
      malayalamLabels.put(R.string.label_next, R.string.label_next_malayalam);
      teluguLabels.put(R.string.label_next, R.string.label_next_telugu);
      kannadaLabels.put(R.string.label_next, R.string.label_next_kannada);
      hindiLabels.put(R.string.label_next, R.string.label_next_hindi);
      marathiLabels.put(R.string.label_next, R.string.label_next_marathi);
      gujaratiLabels.put(R.string.label_next, R.string.label_next_gujarati);
      // In each full block, bengaliLabels and odiyaLabels get the last two puts. In the
      // seven-language blocks further down, these two puts are absent.
      bengaliLabels.put(R.string.label_next, R.string.label_next_bengali);
      odiyaLabels.put(R.string.label_next, R.string.label_next_odiya);
      // translateForLanguage("kannada", R.string.label_continue) passes kannadaLabels to
      // translateWithMap, which finds this key and returns R.string.label_continue_kannada.
      tamilLabels.put(R.string.label_continue, R.string.label_continue_tamil);
      malayalamLabels.put(R.string.label_continue, R.string.label_continue_malayalam);
      teluguLabels.put(R.string.label_continue, R.string.label_continue_telugu);
      kannadaLabels.put(R.string.label_continue, R.string.label_continue_kannada);
      hindiLabels.put(R.string.label_continue, R.string.label_continue_hindi);
      marathiLabels.put(R.string.label_continue, R.string.label_continue_marathi);
      gujaratiLabels.put(R.string.label_continue, R.string.label_continue_gujarati);
      bengaliLabels.put(R.string.label_continue, R.string.label_continue_bengali);
      odiyaLabels.put(R.string.label_continue, R.string.label_continue_odiya);
      // With a language string of "english", null or blank, translateForLanguage returns before
      // reading any table. R.string.label_username itself comes back, and none of these nine
      // entries is consulted.
      tamilLabels.put(R.string.label_username, R.string.label_username_tamil);
      malayalamLabels.put(R.string.label_username, R.string.label_username_malayalam);
      teluguLabels.put(R.string.label_username, R.string.label_username_telugu);
      kannadaLabels.put(R.string.label_username, R.string.label_username_kannada);
      hindiLabels.put(R.string.label_username, R.string.label_username_hindi);
      marathiLabels.put(R.string.label_username, R.string.label_username_marathi);
      gujaratiLabels.put(R.string.label_username, R.string.label_username_gujarati);
      bengaliLabels.put(R.string.label_username, R.string.label_username_bengali);
      odiyaLabels.put(R.string.label_username, R.string.label_username_odiya);
      
      // Only the unsuffixed constant is a key. A caller that passes R.string.label_boat_name_hindi
      // finds no key in any table and gets that same suffixed constant back, so translating twice
      // gives the same result as translating once.
      tamilLabels.put(R.string.label_boat_name, R.string.label_boat_name_tamil);
      malayalamLabels.put(R.string.label_boat_name, R.string.label_boat_name_malayalam);
      teluguLabels.put(R.string.label_boat_name, R.string.label_boat_name_telugu);
      kannadaLabels.put(R.string.label_boat_name, R.string.label_boat_name_kannada);
      hindiLabels.put(R.string.label_boat_name, R.string.label_boat_name_hindi);
      marathiLabels.put(R.string.label_boat_name, R.string.label_boat_name_marathi);
      gujaratiLabels.put(R.string.label_boat_name, R.string.label_boat_name_gujarati);
      bengaliLabels.put(R.string.label_boat_name, R.string.label_boat_name_bengali);
      odiyaLabels.put(R.string.label_boat_name, R.string.label_boat_name_odiya);
      
      // Each put adds one key to its table. A put with a key already present replaces the stored
      // value rather than adding a second entry, because HashMap keys are unique.
      tamilLabels.put(R.string.label_crew, R.string.label_crew_tamil);
      malayalamLabels.put(R.string.label_crew, R.string.label_crew_malayalam);
      teluguLabels.put(R.string.label_crew, R.string.label_crew_telugu);
      kannadaLabels.put(R.string.label_crew, R.string.label_crew_kannada);
      hindiLabels.put(R.string.label_crew, R.string.label_crew_hindi);
      marathiLabels.put(R.string.label_crew, R.string.label_crew_marathi);
      gujaratiLabels.put(R.string.label_crew, R.string.label_crew_gujarati);
      bengaliLabels.put(R.string.label_crew, R.string.label_crew_bengali);
      odiyaLabels.put(R.string.label_crew, R.string.label_crew_odiya);
      
      // The result depends only on the arguments of each call. Calling with "hindi" and then
      // "marathi" for R.string.label_password gives R.string.label_password_hindi and then
      // R.string.label_password_marathi, and nothing carries over between the two calls.
      tamilLabels.put(R.string.label_password, R.string.label_password_tamil);
      malayalamLabels.put(R.string.label_password, R.string.label_password_malayalam);
      teluguLabels.put(R.string.label_password, R.string.label_password_telugu);
      kannadaLabels.put(R.string.label_password, R.string.label_password_kannada);
      hindiLabels.put(R.string.label_password, R.string.label_password_hindi);
      marathiLabels.put(R.string.label_password, R.string.label_password_marathi);
      gujaratiLabels.put(R.string.label_password, R.string.label_password_gujarati);
      bengaliLabels.put(R.string.label_password, R.string.label_password_bengali);
      odiyaLabels.put(R.string.label_password, R.string.label_password_odiya);
      
      // Language names are compared with equals, which is case-sensitive. "Telugu" with a capital
      // letter matches no branch and returns R.string.label_register unchanged; only "telugu"
      // reaches these entries.
      tamilLabels.put(R.string.label_register, R.string.label_register_tamil);
      malayalamLabels.put(R.string.label_register, R.string.label_register_malayalam);
      teluguLabels.put(R.string.label_register, R.string.label_register_telugu);
      kannadaLabels.put(R.string.label_register, R.string.label_register_kannada);
      hindiLabels.put(R.string.label_register, R.string.label_register_hindi);
      marathiLabels.put(R.string.label_register, R.string.label_register_marathi);
      gujaratiLabels.put(R.string.label_register, R.string.label_register_gujarati);
      bengaliLabels.put(R.string.label_register, R.string.label_register_bengali);
      odiyaLabels.put(R.string.label_register, R.string.label_register_odiya);
      
      // A string with surrounding spaces, such as " hindi", is not blank after trim, yet it does
      // not equal "hindi" either. It falls to the final else and R.string.label_login comes back
      // unchanged, because trim is used only for the emptiness test.
      tamilLabels.put(R.string.label_login, R.string.label_login_tamil);
      malayalamLabels.put(R.string.label_login, R.string.label_login_malayalam);
      teluguLabels.put(R.string.label_login, R.string.label_login_telugu);
      kannadaLabels.put(R.string.label_login, R.string.label_login_kannada);
      hindiLabels.put(R.string.label_login, R.string.label_login_hindi);
      marathiLabels.put(R.string.label_login, R.string.label_login_marathi);
      gujaratiLabels.put(R.string.label_login, R.string.label_login_gujarati);
      bengaliLabels.put(R.string.label_login, R.string.label_login_bengali);
      odiyaLabels.put(R.string.label_login, R.string.label_login_odiya);
      
      // translateWithMap returns an int, so the Integer stored for R.string.label_help is unboxed
      // on return. Each value put in this block is a constant, not null, so the unboxing here
      // cannot meet a null.
      tamilLabels.put(R.string.label_help, R.string.label_help_tamil);
      malayalamLabels.put(R.string.label_help, R.string.label_help_malayalam);
      teluguLabels.put(R.string.label_help, R.string.label_help_telugu);
      kannadaLabels.put(R.string.label_help, R.string.label_help_kannada);
      hindiLabels.put(R.string.label_help, R.string.label_help_hindi);
      marathiLabels.put(R.string.label_help, R.string.label_help_marathi);
      gujaratiLabels.put(R.string.label_help, R.string.label_help_gujarati);
      bengaliLabels.put(R.string.label_help, R.string.label_help_bengali);
      odiyaLabels.put(R.string.label_help, R.string.label_help_odiya);
      
      // Adding a language needs three things: a new table, a put into it in each block, and a
      // branch in translateForLanguage. If any of these is left out, R.string.label_gps and every
      // other key come back unchanged for that language.
      tamilLabels.put(R.string.label_gps, R.string.label_gps_tamil);
      malayalamLabels.put(R.string.label_gps, R.string.label_gps_malayalam);
      teluguLabels.put(R.string.label_gps, R.string.label_gps_telugu);
      kannadaLabels.put(R.string.label_gps, R.string.label_gps_kannada);
      hindiLabels.put(R.string.label_gps, R.string.label_gps_hindi);
      marathiLabels.put(R.string.label_gps, R.string.label_gps_marathi);
      gujaratiLabels.put(R.string.label_gps, R.string.label_gps_gujarati);
      bengaliLabels.put(R.string.label_gps, R.string.label_gps_bengali);
      odiyaLabels.put(R.string.label_gps, R.string.label_gps_odiya);
      
      // Each block keeps the order tamil, malayalam, telugu, kannada, hindi, marathi, gujarati,
      // bengali, odiya. The order only helps a reader spot a gap, since each put goes to its own
      // table.
      tamilLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_tamil);
      malayalamLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_malayalam);
      teluguLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_telugu);
      kannadaLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_kannada);
      hindiLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_hindi);
      marathiLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_marathi);
      gujaratiLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_gujarati);
      bengaliLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_bengali);
      odiyaLabels.put(R.string.label_spare_parts, R.string.label_spare_parts_odiya);
      
      // R.string.label_boattype and R.string.label_boat_type, which is filled further down, are
      // distinct keys with their own entries. Each resolves only to its own suffixed constants.
      tamilLabels.put(R.string.label_boattype, R.string.label_boattype_tamil);
      malayalamLabels.put(R.string.label_boattype, R.string.label_boattype_malayalam);
      teluguLabels.put(R.string.label_boattype, R.string.label_boattype_telugu);
      kannadaLabels.put(R.string.label_boattype, R.string.label_boattype_kannada);
      hindiLabels.put(R.string.label_boattype, R.string.label_boattype_hindi);
      marathiLabels.put(R.string.label_boattype, R.string.label_boattype_marathi);
      gujaratiLabels.put(R.string.label_boattype, R.string.label_boattype_gujarati);
      bengaliLabels.put(R.string.label_boattype, R.string.label_boattype_bengali);
      odiyaLabels.put(R.string.label_boattype, R.string.label_boattype_odiya);
      
      // translateForLanguage("gujarati", R.string.label_store) matches only after seven earlier
      // tests fail. The branch order affects only how many string comparisons run, because every
      // branch compares the whole string.
      tamilLabels.put(R.string.label_store, R.string.label_store_tamil);
      malayalamLabels.put(R.string.label_store, R.string.label_store_malayalam);
      teluguLabels.put(R.string.label_store, R.string.label_store_telugu);
      kannadaLabels.put(R.string.label_store, R.string.label_store_kannada);
      hindiLabels.put(R.string.label_store, R.string.label_store_hindi);
      marathiLabels.put(R.string.label_store, R.string.label_store_marathi);
      gujaratiLabels.put(R.string.label_store, R.string.label_store_gujarati);
      bengaliLabels.put(R.string.label_store, R.string.label_store_bengali);
      odiyaLabels.put(R.string.label_store, R.string.label_store_odiya);
      // translateForLanguage("malayalam", R.string.label_cloud) takes three tests: the english,
      // null or blank check, then "tamil", then "malayalam". It returns
      // R.string.label_cloud_malayalam.
      tamilLabels.put(R.string.label_cloud, R.string.label_cloud_tamil);
      malayalamLabels.put(R.string.label_cloud, R.string.label_cloud_malayalam);
      teluguLabels.put(R.string.label_cloud, R.string.label_cloud_telugu);
      kannadaLabels.put(R.string.label_cloud, R.string.label_cloud_kannada);
      hindiLabels.put(R.string.label_cloud, R.string.label_cloud_hindi);
      marathiLabels.put(R.string.label_cloud, R.string.label_cloud_marathi);
      gujaratiLabels.put(R.string.label_cloud, R.string.label_cloud_gujarati);
      bengaliLabels.put(R.string.label_cloud, R.string.label_cloud_bengali);
      odiyaLabels.put(R.string.label_cloud, R.string.label_cloud_odiya);
      // The HashMap compares keys by Integer equality. Any int equal to R.string.label_friends
      // therefore finds this entry, however the caller got it.
      tamilLabels.put(R.string.label_friends, R.string.label_friends_tamil);
      malayalamLabels.put(R.string.label_friends, R.string.label_friends_malayalam);
      teluguLabels.put(R.string.label_friends, R.string.label_friends_telugu);
      kannadaLabels.put(R.string.label_friends, R.string.label_friends_kannada);
      hindiLabels.put(R.string.label_friends, R.string.label_friends_hindi);
      marathiLabels.put(R.string.label_friends, R.string.label_friends_marathi);
      gujaratiLabels.put(R.string.label_friends, R.string.label_friends_gujarati);
      bengaliLabels.put(R.string.label_friends, R.string.label_friends_bengali);
      odiyaLabels.put(R.string.label_friends, R.string.label_friends_odiya);
      // R.string.label_contact and R.string.label_contact_us, which is filled later, are separate
      // keys. Translating one never yields the other's suffixed constants.
      tamilLabels.put(R.string.label_contact, R.string.label_contact_tamil);
      malayalamLabels.put(R.string.label_contact, R.string.label_contact_malayalam);
      teluguLabels.put(R.string.label_contact, R.string.label_contact_telugu);
      kannadaLabels.put(R.string.label_contact, R.string.label_contact_kannada);
      hindiLabels.put(R.string.label_contact, R.string.label_contact_hindi);
      marathiLabels.put(R.string.label_contact, R.string.label_contact_marathi);
      gujaratiLabels.put(R.string.label_contact, R.string.label_contact_gujarati);
      bengaliLabels.put(R.string.label_contact, R.string.label_contact_bengali);
      odiyaLabels.put(R.string.label_contact, R.string.label_contact_odiya);
      // translateWithMap takes the table as an argument. Passing hindiLabels directly with
      // R.string.label_share gives R.string.label_share_hindi with no language string involved,
      // while a null table makes containsKey throw NullPointerException.
      tamilLabels.put(R.string.label_share, R.string.label_share_tamil);
      malayalamLabels.put(R.string.label_share, R.string.label_share_malayalam);
      teluguLabels.put(R.string.label_share, R.string.label_share_telugu);
      kannadaLabels.put(R.string.label_share, R.string.label_share_kannada);
      hindiLabels.put(R.string.label_share, R.string.label_share_hindi);
      marathiLabels.put(R.string.label_share, R.string.label_share_marathi);
      gujaratiLabels.put(R.string.label_share, R.string.label_share_gujarati);
      bengaliLabels.put(R.string.label_share, R.string.label_share_bengali);
      odiyaLabels.put(R.string.label_share, R.string.label_share_odiya);
      // Looking up R.string.label_map for "telugu" does two hash lookups on teluguLabels:
      // containsKey confirms the key, then get fetches R.string.label_map_telugu.
      tamilLabels.put(R.string.label_map, R.string.label_map_tamil);
      malayalamLabels.put(R.string.label_map, R.string.label_map_malayalam);
      teluguLabels.put(R.string.label_map, R.string.label_map_telugu);
      kannadaLabels.put(R.string.label_map, R.string.label_map_kannada);
      hindiLabels.put(R.string.label_map, R.string.label_map_hindi);
      marathiLabels.put(R.string.label_map, R.string.label_map_marathi);
      gujaratiLabels.put(R.string.label_map, R.string.label_map_gujarati);
      bengaliLabels.put(R.string.label_map, R.string.label_map_bengali);
      odiyaLabels.put(R.string.label_map, R.string.label_map_odiya);
      // R.string.label_stones, R.string.label_stone_num and R.string.label_my_stones are distinct
      // keys, and the stone_type constants form a further separate group. None of them maps to
      // another's values.
      tamilLabels.put(R.string.label_stones, R.string.label_stones_tamil);
      malayalamLabels.put(R.string.label_stones, R.string.label_stones_malayalam);
      teluguLabels.put(R.string.label_stones, R.string.label_stones_telugu);
      kannadaLabels.put(R.string.label_stones, R.string.label_stones_kannada);
      hindiLabels.put(R.string.label_stones, R.string.label_stones_hindi);
      marathiLabels.put(R.string.label_stones, R.string.label_stones_marathi);
      gujaratiLabels.put(R.string.label_stones, R.string.label_stones_gujarati);
      bengaliLabels.put(R.string.label_stones, R.string.label_stones_bengali);
      odiyaLabels.put(R.string.label_stones, R.string.label_stones_odiya);
      // translateForLanguage("marathi", R.string.label_display_tracks) reaches marathiLabels on
      // the seventh test and returns R.string.label_display_tracks_marathi.
      tamilLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_tamil);
      malayalamLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_malayalam);
      teluguLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_telugu);
      kannadaLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_kannada);
      hindiLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_hindi);
      marathiLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_marathi);
      gujaratiLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_gujarati);
      bengaliLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_bengali);
      odiyaLabels.put(R.string.label_display_tracks, R.string.label_display_tracks_odiya);
      // R.string.label_settings is filled for all nine languages. R.string.label_extra_settings
      // gets no bengali or odiya entry, so under "bengali" only label_settings changes.
      tamilLabels.put(R.string.label_settings, R.string.label_settings_tamil);
      malayalamLabels.put(R.string.label_settings, R.string.label_settings_malayalam);
      teluguLabels.put(R.string.label_settings, R.string.label_settings_telugu);
      kannadaLabels.put(R.string.label_settings, R.string.label_settings_kannada);
      hindiLabels.put(R.string.label_settings, R.string.label_settings_hindi);
      marathiLabels.put(R.string.label_settings, R.string.label_settings_marathi);
      gujaratiLabels.put(R.string.label_settings, R.string.label_settings_gujarati);
      bengaliLabels.put(R.string.label_settings, R.string.label_settings_bengali);
      odiyaLabels.put(R.string.label_settings, R.string.label_settings_odiya);
      // translateForLanguage("kannada", R.string.label_pfz) selects kannadaLabels on the fifth
      // test and returns R.string.label_pfz_kannada.
      tamilLabels.put(R.string.label_pfz, R.string.label_pfz_tamil);
      malayalamLabels.put(R.string.label_pfz, R.string.label_pfz_malayalam);
      teluguLabels.put(R.string.label_pfz, R.string.label_pfz_telugu);
      kannadaLabels.put(R.string.label_pfz, R.string.label_pfz_kannada);
      hindiLabels.put(R.string.label_pfz, R.string.label_pfz_hindi);
      marathiLabels.put(R.string.label_pfz, R.string.label_pfz_marathi);
      gujaratiLabels.put(R.string.label_pfz, R.string.label_pfz_gujarati);
      bengaliLabels.put(R.string.label_pfz, R.string.label_pfz_bengali);
      odiyaLabels.put(R.string.label_pfz, R.string.label_pfz_odiya);
      // R.string.label_waypoint_tool and R.string.label_waypoints, which is filled further down,
      // are separate keys. Each table holds an entry for both, with different values.
      tamilLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_tamil);
      malayalamLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_malayalam);
      teluguLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_telugu);
      kannadaLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_kannada);
      hindiLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_hindi);
      marathiLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_marathi);
      gujaratiLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_gujarati);
      bengaliLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_bengali);
      odiyaLabels.put(R.string.label_waypoint_tool, R.string.label_waypoint_tool_odiya);
      // All nine tables hold this key, so every accepted language name gives a suffixed constant
      // for R.string.label_hotspot. Only english, null, blank or an unmatched name return the key
      // itself.
      tamilLabels.put(R.string.label_hotspot, R.string.label_hotspot_tamil);
      malayalamLabels.put(R.string.label_hotspot, R.string.label_hotspot_malayalam);
      teluguLabels.put(R.string.label_hotspot, R.string.label_hotspot_telugu);
      kannadaLabels.put(R.string.label_hotspot, R.string.label_hotspot_kannada);
      hindiLabels.put(R.string.label_hotspot, R.string.label_hotspot_hindi);
      marathiLabels.put(R.string.label_hotspot, R.string.label_hotspot_marathi);
      gujaratiLabels.put(R.string.label_hotspot, R.string.label_hotspot_gujarati);
      bengaliLabels.put(R.string.label_hotspot, R.string.label_hotspot_bengali);
      odiyaLabels.put(R.string.label_hotspot, R.string.label_hotspot_odiya);
      // The fallback hides gaps. If one of these nine puts were removed, the lookup for that
      // language would return R.string.label_trawl_clock instead of failing, so the only sign of
      // the gap would be the value the caller gets back.
      tamilLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_tamil);
      malayalamLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_malayalam);
      teluguLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_telugu);
      kannadaLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_kannada);
      hindiLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_hindi);
      marathiLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_marathi);
      gujaratiLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_gujarati);
      bengaliLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_bengali);
      odiyaLabels.put(R.string.label_trawl_clock, R.string.label_trawl_clock_odiya);
      // R.string.label_depth and R.string.pop_menu_mark_depth, which is filled further down, are
      // separate keys. A lookup of one has no effect on the other.
      tamilLabels.put(R.string.label_depth, R.string.label_depth_tamil);
      malayalamLabels.put(R.string.label_depth, R.string.label_depth_malayalam);
      teluguLabels.put(R.string.label_depth, R.string.label_depth_telugu);
      kannadaLabels.put(R.string.label_depth, R.string.label_depth_kannada);
      hindiLabels.put(R.string.label_depth, R.string.label_depth_hindi);
      marathiLabels.put(R.string.label_depth, R.string.label_depth_marathi);
      gujaratiLabels.put(R.string.label_depth, R.string.label_depth_gujarati);
      bengaliLabels.put(R.string.label_depth, R.string.label_depth_bengali);
      odiyaLabels.put(R.string.label_depth, R.string.label_depth_odiya);
      // Each put boxes both ints into Integer objects, and the table stores the boxed pair.
      // translateWithMap unboxes the value again on return.
      tamilLabels.put(R.string.label_borders, R.string.label_borders_tamil);
      malayalamLabels.put(R.string.label_borders, R.string.label_borders_malayalam);
      teluguLabels.put(R.string.label_borders, R.string.label_borders_telugu);
      kannadaLabels.put(R.string.label_borders, R.string.label_borders_kannada);
      hindiLabels.put(R.string.label_borders, R.string.label_borders_hindi);
      marathiLabels.put(R.string.label_borders, R.string.label_borders_marathi);
      gujaratiLabels.put(R.string.label_borders, R.string.label_borders_gujarati);
      bengaliLabels.put(R.string.label_borders, R.string.label_borders_bengali);
      odiyaLabels.put(R.string.label_borders, R.string.label_borders_odiya);
      // translateForLanguage("bengali", R.string.label_destinations) reaches bengaliLabels only
      // after the earlier language tests fail, and returns R.string.label_destinations_bengali.
      tamilLabels.put(R.string.label_destinations, R.string.label_destinations_tamil);
      malayalamLabels.put(R.string.label_destinations, R.string.label_destinations_malayalam);
      teluguLabels.put(R.string.label_destinations, R.string.label_destinations_telugu);
      kannadaLabels.put(R.string.label_destinations, R.string.label_destinations_kannada);
      hindiLabels.put(R.string.label_destinations, R.string.label_destinations_hindi);
      marathiLabels.put(R.string.label_destinations, R.string.label_destinations_marathi);
      gujaratiLabels.put(R.string.label_destinations, R.string.label_destinations_gujarati);
      bengaliLabels.put(R.string.label_destinations, R.string.label_destinations_bengali);
      odiyaLabels.put(R.string.label_destinations, R.string.label_destinations_odiya);
      // R.string.label_speed and R.string.alert_wind_speed are different keys. Filling one does
      // not make the other resolve.
      tamilLabels.put(R.string.label_speed, R.string.label_speed_tamil);
      malayalamLabels.put(R.string.label_speed, R.string.label_speed_malayalam);
      teluguLabels.put(R.string.label_speed, R.string.label_speed_telugu);
      kannadaLabels.put(R.string.label_speed, R.string.label_speed_kannada);
      hindiLabels.put(R.string.label_speed, R.string.label_speed_hindi);
      marathiLabels.put(R.string.label_speed, R.string.label_speed_marathi);
      gujaratiLabels.put(R.string.label_speed, R.string.label_speed_gujarati);
      bengaliLabels.put(R.string.label_speed, R.string.label_speed_bengali);
      odiyaLabels.put(R.string.label_speed, R.string.label_speed_odiya);
      // R.string.label_time, R.string.label_fishtime and R.string.label_best_time each have their
      // own entries, all filled for the nine languages.
      tamilLabels.put(R.string.label_time, R.string.label_time_tamil);
      malayalamLabels.put(R.string.label_time, R.string.label_time_malayalam);
      teluguLabels.put(R.string.label_time, R.string.label_time_telugu);
      kannadaLabels.put(R.string.label_time, R.string.label_time_kannada);
      hindiLabels.put(R.string.label_time, R.string.label_time_hindi);
      marathiLabels.put(R.string.label_time, R.string.label_time_marathi);
      gujaratiLabels.put(R.string.label_time, R.string.label_time_gujarati);
      bengaliLabels.put(R.string.label_time, R.string.label_time_bengali);
      odiyaLabels.put(R.string.label_time, R.string.label_time_odiya);
      // Lookups never write to a table, and within this class only getInstance puts into them.
      // R.string.label_distance therefore resolves the same way on every call after the first
      // getInstance.
      tamilLabels.put(R.string.label_distance, R.string.label_distance_tamil);
      malayalamLabels.put(R.string.label_distance, R.string.label_distance_malayalam);
      teluguLabels.put(R.string.label_distance, R.string.label_distance_telugu);
      kannadaLabels.put(R.string.label_distance, R.string.label_distance_kannada);
      hindiLabels.put(R.string.label_distance, R.string.label_distance_hindi);
      marathiLabels.put(R.string.label_distance, R.string.label_distance_marathi);
      gujaratiLabels.put(R.string.label_distance, R.string.label_distance_gujarati);
      bengaliLabels.put(R.string.label_distance, R.string.label_distance_bengali);
      odiyaLabels.put(R.string.label_distance, R.string.label_distance_odiya);
      // translateToCurrentLanguage(R.string.label_chat) gives R.string.label_chat_tamil while
      // FishTrackerApplication.getLanguage() returns "tamil". It gives the key itself while
      // getLanguage returns null.
      tamilLabels.put(R.string.label_chat, R.string.label_chat_tamil);
      malayalamLabels.put(R.string.label_chat, R.string.label_chat_malayalam);
      teluguLabels.put(R.string.label_chat, R.string.label_chat_telugu);
      kannadaLabels.put(R.string.label_chat, R.string.label_chat_kannada);
      hindiLabels.put(R.string.label_chat, R.string.label_chat_hindi);
      marathiLabels.put(R.string.label_chat, R.string.label_chat_marathi);
      gujaratiLabels.put(R.string.label_chat, R.string.label_chat_gujarati);
      bengaliLabels.put(R.string.label_chat, R.string.label_chat_bengali);
      odiyaLabels.put(R.string.label_chat, R.string.label_chat_odiya);
      tamilLabels.put(R.string.label_depth_info, R.string.label_depth_info_tamil);
      malayalamLabels.put(R.string.label_depth_info, R.string.label_depth_info_malayalam);
      teluguLabels.put(R.string.label_depth_info, R.string.label_depth_info_telugu);
      kannadaLabels.put(R.string.label_depth_info, R.string.label_depth_info_kannada);
      hindiLabels.put(R.string.label_depth_info, R.string.label_depth_info_hindi);
      marathiLabels.put(R.string.label_depth_info, R.string.label_depth_info_marathi);
      gujaratiLabels.put(R.string.label_depth_info, R.string.label_depth_info_gujarati);
      bengaliLabels.put(R.string.label_depth_info, R.string.label_depth_bengali);
      odiyaLabels.put(R.string.label_depth_info, R.string.label_depth_odiya);
      // R.string.label_marker_count is filled for all nine languages, while R.string.label_markers
      // further down reaches only seven. Under "odiya" the first changes and the second comes back
      // as passed.
      tamilLabels.put(R.string.label_marker_count, R.string.label_marker_count_tamil);
      malayalamLabels.put(R.string.label_marker_count, R.string.label_marker_count_malayalam);
      teluguLabels.put(R.string.label_marker_count, R.string.label_marker_count_telugu);
      kannadaLabels.put(R.string.label_marker_count, R.string.label_marker_count_kannada);
      hindiLabels.put(R.string.label_marker_count, R.string.label_marker_count_hindi);
      marathiLabels.put(R.string.label_marker_count, R.string.label_marker_count_marathi);
      gujaratiLabels.put(R.string.label_marker_count, R.string.label_marker_count_gujarati);
      bengaliLabels.put(R.string.label_marker_count, R.string.label_marker_count_bengali);
      odiyaLabels.put(R.string.label_marker_count, R.string.label_marker_count_odiya);
      // This block and the next three stop after gujaratiLabels. bengaliLabels and odiyaLabels get
      // no entry for label_fishing_net_height, label_fishing_net_length, label_trip_planner or
      // alert_need_help, so for "bengali" or "odiya" translateWithMap returns these keys
      // unchanged.
      tamilLabels.put(R.string.label_fishing_net_height, R.string.label_fishing_net_height_tamil);
      malayalamLabels.put(R.string.label_fishing_net_height, R.string.label_fishing_net_height_malayalam);
      teluguLabels.put(R.string.label_fishing_net_height, R.string.label_fishing_net_height_telugu);
      kannadaLabels.put(R.string.label_fishing_net_height, R.string.label_fishing_net_height_kannada);
      hindiLabels.put(R.string.label_fishing_net_height, R.string.label_fishing_net_height_hindi);
      marathiLabels.put(R.string.label_fishing_net_height, R.string.label_fishing_net_height_marathi);
      gujaratiLabels.put(R.string.label_fishing_net_height, R.string.label_fishing_net_height_gujarati);
      // translateForLanguage("gujarati", R.string.label_fishing_net_length) returns
      // R.string.label_fishing_net_length_gujarati. With "odiya" the same call returns
      // R.string.label_fishing_net_length, because odiyaLabels holds no such key.
      tamilLabels.put(R.string.label_fishing_net_length, R.string.label_fishing_net_length_tamil);
      malayalamLabels.put(R.string.label_fishing_net_length, R.string.label_fishing_net_length_malayalam);
      teluguLabels.put(R.string.label_fishing_net_length, R.string.label_fishing_net_length_telugu);
      kannadaLabels.put(R.string.label_fishing_net_length, R.string.label_fishing_net_length_kannada);
      hindiLabels.put(R.string.label_fishing_net_length, R.string.label_fishing_net_length_hindi);
      marathiLabels.put(R.string.label_fishing_net_length, R.string.label_fishing_net_length_marathi);
      gujaratiLabels.put(R.string.label_fishing_net_length, R.string.label_fishing_net_length_gujarati);
      // Only seven tables get this key. For "bengali" and "odiya", R.string.label_trip_planner
      // comes back unchanged, so the result differs from its suffixed form in just seven of the
      // nine language branches.
      tamilLabels.put(R.string.label_trip_planner, R.string.label_trip_planner_tamil);
      malayalamLabels.put(R.string.label_trip_planner, R.string.label_trip_planner_malayalam);
      teluguLabels.put(R.string.label_trip_planner, R.string.label_trip_planner_telugu);
      kannadaLabels.put(R.string.label_trip_planner, R.string.label_trip_planner_kannada);
      hindiLabels.put(R.string.label_trip_planner, R.string.label_trip_planner_hindi);
      marathiLabels.put(R.string.label_trip_planner, R.string.label_trip_planner_marathi);
      gujaratiLabels.put(R.string.label_trip_planner, R.string.label_trip_planner_gujarati);
      // Keys that begin with alert_ go into the same tables as label_ keys, and the prefix plays
      // no part in lookup. This one is filled for seven languages, whereas alert_cyclone and
      // alert_wind_speed just below reach all nine.
      tamilLabels.put(R.string.alert_need_help, R.string.alert_need_help_tamil);
      malayalamLabels.put(R.string.alert_need_help, R.string.alert_need_help_malayalam);
      teluguLabels.put(R.string.alert_need_help, R.string.alert_need_help_telugu);
      kannadaLabels.put(R.string.alert_need_help, R.string.alert_need_help_kannada);
      hindiLabels.put(R.string.alert_need_help, R.string.alert_need_help_hindi);
      marathiLabels.put(R.string.alert_need_help, R.string.alert_need_help_marathi);
      gujaratiLabels.put(R.string.alert_need_help, R.string.alert_need_help_gujarati);
      // R.string.alert_cyclone and R.string.label_cyclone_direction, which is filled further down,
      // are separate keys, each present in all nine tables.
      tamilLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_tamil);
      malayalamLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_malayalam);
      teluguLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_telugu);
      kannadaLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_kannada);
      hindiLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_hindi);
      marathiLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_marathi);
      gujaratiLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_gujarati);
      bengaliLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_bengali);
      odiyaLabels.put(R.string.alert_cyclone, R.string.alert_cyclone_odiya);
      // R.string.alert_wind_speed, R.string.label_wind, R.string.label_wind_direction and
      // R.string.label_speed are four distinct keys. Each resolves only to its own suffixed
      // constants.
      tamilLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_tamil);
      malayalamLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_malayalam);
      teluguLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_telugu);
      kannadaLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_kannada);
      hindiLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_hindi);
      marathiLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_marathi);
      gujaratiLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_gujarati);
      bengaliLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_bengali);
      odiyaLabels.put(R.string.alert_wind_speed, R.string.alert_wind_speed_odiya);
      // translateForLanguage("hindi", R.string.label_rating) selects hindiLabels on the sixth test
      // and returns R.string.label_rating_hindi.
      tamilLabels.put(R.string.label_rating, R.string.label_rating_tamil);
      malayalamLabels.put(R.string.label_rating, R.string.label_rating_malayalam);
      teluguLabels.put(R.string.label_rating, R.string.label_rating_telugu);
      kannadaLabels.put(R.string.label_rating, R.string.label_rating_kannada);
      hindiLabels.put(R.string.label_rating, R.string.label_rating_hindi);
      marathiLabels.put(R.string.label_rating, R.string.label_rating_marathi);
      gujaratiLabels.put(R.string.label_rating, R.string.label_rating_gujarati);
      bengaliLabels.put(R.string.label_rating, R.string.label_rating_bengali);
      odiyaLabels.put(R.string.label_rating, R.string.label_rating_odiya);
      // A blank language string such as "   " trims to length zero, so translateForLanguage
      // returns R.string.label_moon without reading these entries.
      tamilLabels.put(R.string.label_moon, R.string.label_moon_tamil);
      malayalamLabels.put(R.string.label_moon, R.string.label_moon_malayalam);
      teluguLabels.put(R.string.label_moon, R.string.label_moon_telugu);
      kannadaLabels.put(R.string.label_moon, R.string.label_moon_kannada);
      hindiLabels.put(R.string.label_moon, R.string.label_moon_hindi);
      marathiLabels.put(R.string.label_moon, R.string.label_moon_marathi);
      gujaratiLabels.put(R.string.label_moon, R.string.label_moon_gujarati);
      bengaliLabels.put(R.string.label_moon, R.string.label_moon_bengali);
      odiyaLabels.put(R.string.label_moon, R.string.label_moon_odiya);
      tamilLabels.put(R.string.label_note, R.string.label_note_tamil);
      malayalamLabels.put(R.string.label_note, R.string.label_note_malayalam);
      teluguLabels.put(R.string.label_note, R.string.label_note_telugu);
      kannadaLabels.put(R.string.label_note, R.string.label_note_kannada);
      hindiLabels.put(R.string.label_note, R.string.label_note_hindi);
      marathiLabels.put(R.string.label_note, R.string.label_note_marathi);
      gujaratiLabels.put(R.string.label_note, R.string.label_note_gujarati);
      bengaliLabels.put(R.string.label_note, R.string.label_note_bengali);
      odiyaLabels.put(R.string.label_note, R.string.label_note_odiya);
      // R.string.label_current gets an entry in every table. A lookup for any of the nine accepted
      // names therefore returns a different constant from the one passed in.
      tamilLabels.put(R.string.label_current, R.string.label_current_tamil);
      malayalamLabels.put(R.string.label_current, R.string.label_current_malayalam);
      teluguLabels.put(R.string.label_current, R.string.label_current_telugu);
      kannadaLabels.put(R.string.label_current, R.string.label_current_kannada);
      hindiLabels.put(R.string.label_current, R.string.label_current_hindi);
      marathiLabels.put(R.string.label_current, R.string.label_current_marathi);
      gujaratiLabels.put(R.string.label_current, R.string.label_current_gujarati);
      bengaliLabels.put(R.string.label_current, R.string.label_current_bengali);
      odiyaLabels.put(R.string.label_current, R.string.label_current_odiya);

      // R.string.label_language follows the same rules as every other key. With "english" the key
      // itself returns, so this block affects only the nine other names.
      tamilLabels.put(R.string.label_language, R.string.label_language_tamil);
      malayalamLabels.put(R.string.label_language, R.string.label_language_malayalam);
      teluguLabels.put(R.string.label_language, R.string.label_language_telugu);
      kannadaLabels.put(R.string.label_language, R.string.label_language_kannada);
      hindiLabels.put(R.string.label_language, R.string.label_language_hindi);
      marathiLabels.put(R.string.label_language, R.string.label_language_marathi);
      gujaratiLabels.put(R.string.label_language, R.string.label_language_gujarati);
      bengaliLabels.put(R.string.label_language, R.string.label_language_bengali);
      odiyaLabels.put(R.string.label_language, R.string.label_language_odiya);
      
      // R.string.label_boat_type is kept apart from R.string.label_boattype above; the two
      // spellings are two keys with two sets of values.
      tamilLabels.put(R.string.label_boat_type, R.string.label_boat_type_tamil);
      malayalamLabels.put(R.string.label_boat_type, R.string.label_boat_type_malayalam);
      teluguLabels.put(R.string.label_boat_type, R.string.label_boat_type_telugu);
      kannadaLabels.put(R.string.label_boat_type, R.string.label_boat_type_kannada);
      hindiLabels.put(R.string.label_boat_type, R.string.label_boat_type_hindi);
      marathiLabels.put(R.string.label_boat_type, R.string.label_boat_type_marathi);
      gujaratiLabels.put(R.string.label_boat_type, R.string.label_boat_type_gujarati);
      bengaliLabels.put(R.string.label_boat_type, R.string.label_boat_type_bengali);
      odiyaLabels.put(R.string.label_boat_type, R.string.label_boat_type_odiya);
      
      // R.string.label_contact_us resolves on its own, for example to
      // R.string.label_contact_us_telugu under "telugu". That result is unrelated to
      // R.string.label_contact.
      tamilLabels.put(R.string.label_contact_us, R.string.label_contact_us_tamil);
      malayalamLabels.put(R.string.label_contact_us, R.string.label_contact_us_malayalam);
      teluguLabels.put(R.string.label_contact_us, R.string.label_contact_us_telugu);
      kannadaLabels.put(R.string.label_contact_us, R.string.label_contact_us_kannada);
      hindiLabels.put(R.string.label_contact_us, R.string.label_contact_us_hindi);
      marathiLabels.put(R.string.label_contact_us, R.string.label_contact_us_marathi);
      gujaratiLabels.put(R.string.label_contact_us, R.string.label_contact_us_gujarati);
      bengaliLabels.put(R.string.label_contact_us, R.string.label_contact_us_bengali);
      odiyaLabels.put(R.string.label_contact_us, R.string.label_contact_us_odiya);
      
      // label_demo is filled for seven languages only. translateForLanguage("odiya",
      // R.string.label_demo) finds no key in odiyaLabels and returns R.string.label_demo.
      tamilLabels.put(R.string.label_demo, R.string.label_demo_tamil);
      malayalamLabels.put(R.string.label_demo, R.string.label_demo_malayalam);
      teluguLabels.put(R.string.label_demo, R.string.label_demo_telugu);
      kannadaLabels.put(R.string.label_demo, R.string.label_demo_kannada);
      hindiLabels.put(R.string.label_demo, R.string.label_demo_hindi);
      marathiLabels.put(R.string.label_demo, R.string.label_demo_marathi);
      gujaratiLabels.put(R.string.label_demo, R.string.label_demo_gujarati);
      
      // R.string.label_blueooth is a key as spelled, and its suffixed counterparts share that
      // spelling. Under "odiya" the lookup returns R.string.label_blueooth_odiya.
      tamilLabels.put(R.string.label_blueooth, R.string.label_blueooth_tamil);
      malayalamLabels.put(R.string.label_blueooth, R.string.label_blueooth_malayalam);
      teluguLabels.put(R.string.label_blueooth, R.string.label_blueooth_telugu);
      kannadaLabels.put(R.string.label_blueooth, R.string.label_blueooth_kannada);
      hindiLabels.put(R.string.label_blueooth, R.string.label_blueooth_hindi);
      marathiLabels.put(R.string.label_blueooth, R.string.label_blueooth_marathi);
      gujaratiLabels.put(R.string.label_blueooth, R.string.label_blueooth_gujarati);
      bengaliLabels.put(R.string.label_blueooth, R.string.label_blueooth_bengali);
      odiyaLabels.put(R.string.label_blueooth, R.string.label_blueooth_odiya);
      
      // R.string.label_select_service, R.string.label_select_one and the tamil-only
      // R.string.label_select_option are three separate keys. Only the first two resolve for every
      // language.
      tamilLabels.put(R.string.label_select_service, R.string.label_select_service_tamil);
      malayalamLabels.put(R.string.label_select_service, R.string.label_select_service_malayalam);
      teluguLabels.put(R.string.label_select_service, R.string.label_select_service_telugu);
      kannadaLabels.put(R.string.label_select_service, R.string.label_select_service_kannada);
      hindiLabels.put(R.string.label_select_service, R.string.label_select_service_hindi);
      marathiLabels.put(R.string.label_select_service, R.string.label_select_service_marathi);
      gujaratiLabels.put(R.string.label_select_service, R.string.label_select_service_gujarati);
      bengaliLabels.put(R.string.label_select_service, R.string.label_select_service_bengali);
      odiyaLabels.put(R.string.label_select_service, R.string.label_select_service_odiya);
      
      // R.string.watch_video reaches seven tables and R.string.label_watch, filled further down,
      // also reaches seven. Both come back unchanged for "bengali" and "odiya".
      tamilLabels.put(R.string.watch_video, R.string.watch_video_tamil);
      malayalamLabels.put(R.string.watch_video, R.string.watch_video_malayalam);
      teluguLabels.put(R.string.watch_video, R.string.watch_video_telugu);
      kannadaLabels.put(R.string.watch_video, R.string.watch_video_kannada);
      hindiLabels.put(R.string.watch_video, R.string.watch_video_hindi);
      marathiLabels.put(R.string.watch_video, R.string.watch_video_marathi);
      gujaratiLabels.put(R.string.watch_video, R.string.watch_video_gujarati);
      
      // R.string.label_backupall is filled for all nine languages; under "gujarati" it resolves to
      // R.string.label_backupall_gujarati.
      tamilLabels.put(R.string.label_backupall, R.string.label_backupall_tamil);
      malayalamLabels.put(R.string.label_backupall, R.string.label_backupall_malayalam);
      teluguLabels.put(R.string.label_backupall, R.string.label_backupall_telugu);
      kannadaLabels.put(R.string.label_backupall, R.string.label_backupall_kannada);
      hindiLabels.put(R.string.label_backupall, R.string.label_backupall_hindi);
      marathiLabels.put(R.string.label_backupall, R.string.label_backupall_marathi);
      gujaratiLabels.put(R.string.label_backupall, R.string.label_backupall_gujarati);
      bengaliLabels.put(R.string.label_backupall, R.string.label_backupall_bengali);
      odiyaLabels.put(R.string.label_backupall, R.string.label_backupall_odiya);
      
      // R.string.label_markers stops at gujaratiLabels. A bengali lookup returns it unchanged,
      // unlike R.string.label_marker_count, which bengaliLabels does hold.
      tamilLabels.put(R.string.label_markers, R.string.label_markers_tamil);
      malayalamLabels.put(R.string.label_markers, R.string.label_markers_malayalam);
      teluguLabels.put(R.string.label_markers, R.string.label_markers_telugu);
      kannadaLabels.put(R.string.label_markers, R.string.label_markers_kannada);
      hindiLabels.put(R.string.label_markers, R.string.label_markers_hindi);
      marathiLabels.put(R.string.label_markers, R.string.label_markers_marathi);
      gujaratiLabels.put(R.string.label_markers, R.string.label_markers_gujarati);
      
      // translateForLanguage("tamil", R.string.label_add) is decided on the second test and
      // returns R.string.label_add_tamil.
      tamilLabels.put(R.string.label_add, R.string.label_add_tamil);
      malayalamLabels.put(R.string.label_add, R.string.label_add_malayalam);
      teluguLabels.put(R.string.label_add, R.string.label_add_telugu);
      kannadaLabels.put(R.string.label_add, R.string.label_add_kannada);
      hindiLabels.put(R.string.label_add, R.string.label_add_hindi);
      marathiLabels.put(R.string.label_add, R.string.label_add_marathi);
      gujaratiLabels.put(R.string.label_add, R.string.label_add_gujarati);
      bengaliLabels.put(R.string.label_add, R.string.label_add_bengali);
      odiyaLabels.put(R.string.label_add, R.string.label_add_odiya);
      
      // R.string.label_delete and R.string.label_delete_confirm, which is filled below, are
      // separate keys, both present for all nine languages.
      tamilLabels.put(R.string.label_delete, R.string.label_delete_tamil);
      malayalamLabels.put(R.string.label_delete, R.string.label_delete_malayalam);
      teluguLabels.put(R.string.label_delete, R.string.label_delete_telugu);
      kannadaLabels.put(R.string.label_delete, R.string.label_delete_kannada);
      hindiLabels.put(R.string.label_delete, R.string.label_delete_hindi);
      marathiLabels.put(R.string.label_delete, R.string.label_delete_marathi);
      gujaratiLabels.put(R.string.label_delete, R.string.label_delete_gujarati);
      bengaliLabels.put(R.string.label_delete, R.string.label_delete_bengali);
      odiyaLabels.put(R.string.label_delete, R.string.label_delete_odiya);
      
      // Keys that begin with pop_menu_ share the tables with every other key. This one gets no
      // bengali or odiya entry, while the pop_menu_ blocks further down fill all nine tables.
      tamilLabels.put(R.string.pop_menu_scroll_map, R.string.pop_menu_scroll_map_tamil);
      malayalamLabels.put(R.string.pop_menu_scroll_map, R.string.pop_menu_scroll_map_malayalam);
      teluguLabels.put(R.string.pop_menu_scroll_map, R.string.pop_menu_scroll_map_telugu);
      kannadaLabels.put(R.string.pop_menu_scroll_map, R.string.pop_menu_scroll_map_kannada);
      hindiLabels.put(R.string.pop_menu_scroll_map, R.string.pop_menu_scroll_map_hindi);
      marathiLabels.put(R.string.pop_menu_scroll_map, R.string.pop_menu_scroll_map_marathi);
      gujaratiLabels.put(R.string.pop_menu_scroll_map, R.string.pop_menu_scroll_map_gujarati);
      
      // R.string.label_edit is filled for all nine languages; under "malayalam" it resolves to
      // R.string.label_edit_malayalam.
      tamilLabels.put(R.string.label_edit, R.string.label_edit_tamil);
      malayalamLabels.put(R.string.label_edit, R.string.label_edit_malayalam);
      teluguLabels.put(R.string.label_edit, R.string.label_edit_telugu);
      kannadaLabels.put(R.string.label_edit, R.string.label_edit_kannada);
      hindiLabels.put(R.string.label_edit, R.string.label_edit_hindi);
      marathiLabels.put(R.string.label_edit, R.string.label_edit_marathi);
      gujaratiLabels.put(R.string.label_edit, R.string.label_edit_gujarati);
      bengaliLabels.put(R.string.label_edit, R.string.label_edit_bengali);
      odiyaLabels.put(R.string.label_edit, R.string.label_edit_odiya);
      
      // label_watch is one of the thirteen seven-language keys, so bengali and odiya lookups of it
      // come back as passed.
      tamilLabels.put(R.string.label_watch, R.string.label_watch_tamil);
      malayalamLabels.put(R.string.label_watch, R.string.label_watch_malayalam);
      teluguLabels.put(R.string.label_watch, R.string.label_watch_telugu);
      kannadaLabels.put(R.string.label_watch, R.string.label_watch_kannada);
      hindiLabels.put(R.string.label_watch, R.string.label_watch_hindi);
      marathiLabels.put(R.string.label_watch, R.string.label_watch_marathi);
      gujaratiLabels.put(R.string.label_watch, R.string.label_watch_gujarati);
      
      // R.string.label_delete_confirm resolves on its own, for example to
      // R.string.label_delete_confirm_kannada under "kannada". It does not borrow from
      // label_delete.
      tamilLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_tamil);
      malayalamLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_malayalam);
      teluguLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_telugu);
      kannadaLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_kannada);
      hindiLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_hindi);
      marathiLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_marathi);
      gujaratiLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_gujarati);
      bengaliLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_bengali);
      odiyaLabels.put(R.string.label_delete_confirm, R.string.label_delete_confirm_odiya);
      
      // R.string.label_yes and R.string.label_no, just below, are filled for all nine languages.
      tamilLabels.put(R.string.label_yes, R.string.label_yes_tamil);
      malayalamLabels.put(R.string.label_yes, R.string.label_yes_malayalam);
      teluguLabels.put(R.string.label_yes, R.string.label_yes_telugu);
      kannadaLabels.put(R.string.label_yes, R.string.label_yes_kannada);
      hindiLabels.put(R.string.label_yes, R.string.label_yes_hindi);
      marathiLabels.put(R.string.label_yes, R.string.label_yes_marathi);
      gujaratiLabels.put(R.string.label_yes, R.string.label_yes_gujarati);
      bengaliLabels.put(R.string.label_yes, R.string.label_yes_bengali);
      odiyaLabels.put(R.string.label_yes, R.string.label_yes_odiya);
      
      // R.string.label_no is a different key from R.string.label_location_no,
      // R.string.label_house_no, R.string.label_door_no, R.string.label_boat_no and
      // R.string.label_register_no, which are filled further down. It is also different from the
      // tamil-only R.string.label_check_no.
      tamilLabels.put(R.string.label_no, R.string.label_no_tamil);
      malayalamLabels.put(R.string.label_no, R.string.label_no_malayalam);
      teluguLabels.put(R.string.label_no, R.string.label_no_telugu);
      kannadaLabels.put(R.string.label_no, R.string.label_no_kannada);
      hindiLabels.put(R.string.label_no, R.string.label_no_hindi);
      marathiLabels.put(R.string.label_no, R.string.label_no_marathi);
      gujaratiLabels.put(R.string.label_no, R.string.label_no_gujarati);
      bengaliLabels.put(R.string.label_no, R.string.label_no_bengali);
      odiyaLabels.put(R.string.label_no, R.string.label_no_odiya);
      
      // R.string.pop_menu_stone_display is filled for all nine languages; under "bengali" it
      // resolves to R.string.pop_menu_stone_display_bengali.
      tamilLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_tamil);
      malayalamLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_malayalam);
      teluguLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_telugu);
      kannadaLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_kannada);
      hindiLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_hindi);
      marathiLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_marathi);
      gujaratiLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_gujarati);
      bengaliLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_bengali);
      odiyaLabels.put(R.string.pop_menu_stone_display, R.string.pop_menu_stone_display_odiya);
      
      // R.string.pop_menu_mark_vessels reaches every table, so no accepted language name returns
      // it unchanged.
      tamilLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_tamil);
      malayalamLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_malayalam);
      teluguLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_telugu);
      kannadaLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_kannada);
      hindiLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_hindi);
      marathiLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_marathi);
      gujaratiLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_gujarati);
      bengaliLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_bengali);
      odiyaLabels.put(R.string.pop_menu_mark_vessels, R.string.pop_menu_mark_vessels_odiya);
      
      // R.string.pop_menu_mark_depth is separate from R.string.label_depth. Under "odiya" it
      // resolves to R.string.pop_menu_mark_depth_odiya.
      tamilLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_tamil);
      malayalamLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_malayalam);
      teluguLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_telugu);
      kannadaLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_kannada);
      hindiLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_hindi);
      marathiLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_marathi);
      gujaratiLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_gujarati);
      bengaliLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_bengali);
      odiyaLabels.put(R.string.pop_menu_mark_depth, R.string.pop_menu_mark_depth_odiya);
      
      // translateForLanguage("marathi", R.string.label_navigation) returns
      // R.string.label_navigation_marathi.
      tamilLabels.put(R.string.label_navigation, R.string.label_navigation_tamil);
      malayalamLabels.put(R.string.label_navigation, R.string.label_navigation_malayalam);
      teluguLabels.put(R.string.label_navigation, R.string.label_navigation_telugu);
      kannadaLabels.put(R.string.label_navigation, R.string.label_navigation_kannada);
      hindiLabels.put(R.string.label_navigation, R.string.label_navigation_hindi);
      marathiLabels.put(R.string.label_navigation, R.string.label_navigation_marathi);
      gujaratiLabels.put(R.string.label_navigation, R.string.label_navigation_gujarati);
      bengaliLabels.put(R.string.label_navigation, R.string.label_navigation_bengali);
      odiyaLabels.put(R.string.label_navigation, R.string.label_navigation_odiya);
      
      // R.string.label_owner and R.string.label_boat_owner, which is filled further down, are
      // distinct keys with distinct values in every table.
      tamilLabels.put(R.string.label_owner, R.string.label_owner_tamil);
      malayalamLabels.put(R.string.label_owner, R.string.label_owner_malayalam);
      teluguLabels.put(R.string.label_owner, R.string.label_owner_telugu);
      kannadaLabels.put(R.string.label_owner, R.string.label_owner_kannada);
      hindiLabels.put(R.string.label_owner, R.string.label_owner_hindi);
      marathiLabels.put(R.string.label_owner, R.string.label_owner_marathi);
      gujaratiLabels.put(R.string.label_owner, R.string.label_owner_gujarati);
      bengaliLabels.put(R.string.label_owner, R.string.label_owner_bengali);
      odiyaLabels.put(R.string.label_owner, R.string.label_owner_odiya);
      
      // R.string.label_stone_num resolves only to its own suffixed constants, for example
      // R.string.label_stone_num_hindi under "hindi".
      tamilLabels.put(R.string.label_stone_num, R.string.label_stone_num_tamil);
      malayalamLabels.put(R.string.label_stone_num, R.string.label_stone_num_malayalam);
      teluguLabels.put(R.string.label_stone_num, R.string.label_stone_num_telugu);
      kannadaLabels.put(R.string.label_stone_num, R.string.label_stone_num_kannada);
      hindiLabels.put(R.string.label_stone_num, R.string.label_stone_num_hindi);
      marathiLabels.put(R.string.label_stone_num, R.string.label_stone_num_marathi);
      gujaratiLabels.put(R.string.label_stone_num, R.string.label_stone_num_gujarati);
      bengaliLabels.put(R.string.label_stone_num, R.string.label_stone_num_bengali);
      odiyaLabels.put(R.string.label_stone_num, R.string.label_stone_num_odiya);
      
      // R.string.label_mark, R.string.label_mark_map and R.string.label_markers are three keys.
      // Only the first two reach bengaliLabels and odiyaLabels.
      tamilLabels.put(R.string.label_mark, R.string.label_mark_tamil);
      malayalamLabels.put(R.string.label_mark, R.string.label_mark_malayalam);
      teluguLabels.put(R.string.label_mark, R.string.label_mark_telugu);
      kannadaLabels.put(R.string.label_mark, R.string.label_mark_kannada);
      hindiLabels.put(R.string.label_mark, R.string.label_mark_hindi);
      marathiLabels.put(R.string.label_mark, R.string.label_mark_marathi);
      gujaratiLabels.put(R.string.label_mark, R.string.label_mark_gujarati);
      bengaliLabels.put(R.string.label_mark, R.string.label_mark_bengali);
      odiyaLabels.put(R.string.label_mark, R.string.label_mark_odiya);
      
      // label_move stops at gujaratiLabels. translateForLanguage("bengali", R.string.label_move)
      // returns R.string.label_move.
      tamilLabels.put(R.string.label_move, R.string.label_move_tamil);
      malayalamLabels.put(R.string.label_move, R.string.label_move_malayalam);
      teluguLabels.put(R.string.label_move, R.string.label_move_telugu);
      kannadaLabels.put(R.string.label_move, R.string.label_move_kannada);
      hindiLabels.put(R.string.label_move, R.string.label_move_hindi);
      marathiLabels.put(R.string.label_move, R.string.label_move_marathi);
      gujaratiLabels.put(R.string.label_move, R.string.label_move_gujarati);
      
      // R.string.label_total_records and R.string.label_total, which is filled further down, are
      // separate keys, both present for all nine languages.
      tamilLabels.put(R.string.label_total_records, R.string.label_total_records_tamil);
      malayalamLabels.put(R.string.label_total_records, R.string.label_total_records_malayalam);
      teluguLabels.put(R.string.label_total_records, R.string.label_total_records_telugu);
      kannadaLabels.put(R.string.label_total_records, R.string.label_total_records_kannada);
      hindiLabels.put(R.string.label_total_records, R.string.label_total_records_hindi);
      marathiLabels.put(R.string.label_total_records, R.string.label_total_records_marathi);
      gujaratiLabels.put(R.string.label_total_records, R.string.label_total_records_gujarati);
      bengaliLabels.put(R.string.label_total_records, R.string.label_total_records_bengali);
      odiyaLabels.put(R.string.label_total_records, R.string.label_total_records_odiya);
      
      // R.string.label_send is filled for all nine languages; under "telugu" it resolves to
      // R.string.label_send_telugu.
      tamilLabels.put(R.string.label_send, R.string.label_send_tamil);
      malayalamLabels.put(R.string.label_send, R.string.label_send_malayalam);
      teluguLabels.put(R.string.label_send, R.string.label_send_telugu);
      kannadaLabels.put(R.string.label_send, R.string.label_send_kannada);
      hindiLabels.put(R.string.label_send, R.string.label_send_hindi);
      marathiLabels.put(R.string.label_send, R.string.label_send_marathi);
      gujaratiLabels.put(R.string.label_send, R.string.label_send_gujarati);
      bengaliLabels.put(R.string.label_send, R.string.label_send_bengali);
      odiyaLabels.put(R.string.label_send, R.string.label_send_odiya);
      
      // R.string.label_sort is present in every table, so every accepted language name gives its
      // suffixed form.
      tamilLabels.put(R.string.label_sort, R.string.label_sort_tamil);
      malayalamLabels.put(R.string.label_sort, R.string.label_sort_malayalam);
      teluguLabels.put(R.string.label_sort, R.string.label_sort_telugu);
      kannadaLabels.put(R.string.label_sort, R.string.label_sort_kannada);
      hindiLabels.put(R.string.label_sort, R.string.label_sort_hindi);
      marathiLabels.put(R.string.label_sort, R.string.label_sort_marathi);
      gujaratiLabels.put(R.string.label_sort, R.string.label_sort_gujarati);
      bengaliLabels.put(R.string.label_sort, R.string.label_sort_bengali);
      odiyaLabels.put(R.string.label_sort, R.string.label_sort_odiya);
          
      
      // Only thirteen stone_type constants are keys here: 0, 1, 2, 3, 4, 7, 8, 9, 10, 11, 16, 17
      // and 18. Any other constant passed in is returned unchanged for every language.
      tamilLabels.put(R.string.stone_type0, R.string.stone_type0_tamil);
      malayalamLabels.put(R.string.stone_type0, R.string.stone_type0_malayalam);
      teluguLabels.put(R.string.stone_type0, R.string.stone_type0_telugu);
      kannadaLabels.put(R.string.stone_type0, R.string.stone_type0_kannada);
      hindiLabels.put(R.string.stone_type0, R.string.stone_type0_hindi);
      marathiLabels.put(R.string.stone_type0, R.string.stone_type0_marathi);
      gujaratiLabels.put(R.string.stone_type0, R.string.stone_type0_gujarati);
      bengaliLabels.put(R.string.stone_type0, R.string.stone_type0_bengali);
      odiyaLabels.put(R.string.stone_type0, R.string.stone_type0_odiya);
      
      // The stone_type blocks do not follow numeric order, since 8 through 11 come before 2 and 1.
      // This has no effect on lookups, because a HashMap ignores insertion order.
      tamilLabels.put(R.string.stone_type8, R.string.stone_type8_tamil);
      malayalamLabels.put(R.string.stone_type8, R.string.stone_type8_malayalam);
      teluguLabels.put(R.string.stone_type8, R.string.stone_type8_telugu);
      kannadaLabels.put(R.string.stone_type8, R.string.stone_type8_kannada);
      hindiLabels.put(R.string.stone_type8, R.string.stone_type8_hindi);
      marathiLabels.put(R.string.stone_type8, R.string.stone_type8_marathi);
      gujaratiLabels.put(R.string.stone_type8, R.string.stone_type8_gujarati);
      bengaliLabels.put(R.string.stone_type8, R.string.stone_type8_bengali);
      odiyaLabels.put(R.string.stone_type8, R.string.stone_type8_odiya);
      
      tamilLabels.put(R.string.stone_type9, R.string.stone_type9_tamil);
      malayalamLabels.put(R.string.stone_type9, R.string.stone_type9_malayalam);
      teluguLabels.put(R.string.stone_type9, R.string.stone_type9_telugu);
      kannadaLabels.put(R.string.stone_type9, R.string.stone_type9_kannada);
      hindiLabels.put(R.string.stone_type9, R.string.stone_type9_hindi);
      marathiLabels.put(R.string.stone_type9, R.string.stone_type9_marathi);
      gujaratiLabels.put(R.string.stone_type9, R.string.stone_type9_gujarati);
      bengaliLabels.put(R.string.stone_type9, R.string.stone_type9_bengali);
      odiyaLabels.put(R.string.stone_type9, R.string.stone_type9_odiya);
      
      tamilLabels.put(R.string.stone_type10, R.string.stone_type10_tamil);
      malayalamLabels.put(R.string.stone_type10, R.string.stone_type10_malayalam);
      teluguLabels.put(R.string.stone_type10, R.string.stone_type10_telugu);
      kannadaLabels.put(R.string.stone_type10, R.string.stone_type10_kannada);
      hindiLabels.put(R.string.stone_type10, R.string.stone_type10_hindi);
      marathiLabels.put(R.string.stone_type10, R.string.stone_type10_marathi);
      gujaratiLabels.put(R.string.stone_type10, R.string.stone_type10_gujarati);
      bengaliLabels.put(R.string.stone_type10, R.string.stone_type10_bengali);
      odiyaLabels.put(R.string.stone_type10, R.string.stone_type10_odiya);
      
      tamilLabels.put(R.string.stone_type11, R.string.stone_type11_tamil);
      malayalamLabels.put(R.string.stone_type11, R.string.stone_type11_malayalam);
      teluguLabels.put(R.string.stone_type11, R.string.stone_type11_telugu);
      kannadaLabels.put(R.string.stone_type11, R.string.stone_type11_kannada);
      hindiLabels.put(R.string.stone_type11, R.string.stone_type11_hindi);
      marathiLabels.put(R.string.stone_type11, R.string.stone_type11_marathi);
      gujaratiLabels.put(R.string.stone_type11, R.string.stone_type11_gujarati);
      bengaliLabels.put(R.string.stone_type11, R.string.stone_type11_bengali);
      odiyaLabels.put(R.string.stone_type11, R.string.stone_type11_odiya);
      
     
      // translateForLanguage("kannada", R.string.stone_type2) returns
      // R.string.stone_type2_kannada. The digit in the name is part of the key, with no arithmetic
      // involved.
      tamilLabels.put(R.string.stone_type2, R.string.stone_type2_tamil);
      malayalamLabels.put(R.string.stone_type2, R.string.stone_type2_malayalam);
      teluguLabels.put(R.string.stone_type2, R.string.stone_type2_telugu);
      kannadaLabels.put(R.string.stone_type2, R.string.stone_type2_kannada);
      hindiLabels.put(R.string.stone_type2, R.string.stone_type2_hindi);
      marathiLabels.put(R.string.stone_type2, R.string.stone_type2_marathi);
      gujaratiLabels.put(R.string.stone_type2, R.string.stone_type2_gujarati);
      bengaliLabels.put(R.string.stone_type2, R.string.stone_type2_bengali);
      odiyaLabels.put(R.string.stone_type2, R.string.stone_type2_odiya);
      
      
      // R.string.stone_type1 and R.string.stone_type10, filled above, are unrelated keys even
      // though one name begins with the other.
      tamilLabels.put(R.string.stone_type1, R.string.stone_type1_tamil);
      malayalamLabels.put(R.string.stone_type1, R.string.stone_type1_malayalam);
      teluguLabels.put(R.string.stone_type1, R.string.stone_type1_telugu);
      kannadaLabels.put(R.string.stone_type1, R.string.stone_type1_kannada);
      hindiLabels.put(R.string.stone_type1, R.string.stone_type1_hindi);
      marathiLabels.put(R.string.stone_type1, R.string.stone_type1_marathi);
      gujaratiLabels.put(R.string.stone_type1, R.string.stone_type1_gujarati);
      bengaliLabels.put(R.string.stone_type1, R.string.stone_type1_bengali);
      odiyaLabels.put(R.string.stone_type1, R.string.stone_type1_odiya);
      
      
      tamilLabels.put(R.string.stone_type3, R.string.stone_type3_tamil);
      malayalamLabels.put(R.string.stone_type3, R.string.stone_type3_malayalam);
      teluguLabels.put(R.string.stone_type3, R.string.stone_type3_telugu);
      kannadaLabels.put(R.string.stone_type3, R.string.stone_type3_kannada);
      hindiLabels.put(R.string.stone_type3, R.string.stone_type3_hindi);
      marathiLabels.put(R.string.stone_type3, R.string.stone_type3_marathi);
      gujaratiLabels.put(R.string.stone_type3, R.string.stone_type3_gujarati);
      bengaliLabels.put(R.string.stone_type3, R.string.stone_type3_bengali);
      odiyaLabels.put(R.string.stone_type3, R.string.stone_type3_odiya);
      
      tamilLabels.put(R.string.stone_type4, R.string.stone_type4_tamil);
      malayalamLabels.put(R.string.stone_type4, R.string.stone_type4_malayalam);
      teluguLabels.put(R.string.stone_type4, R.string.stone_type4_telugu);
      kannadaLabels.put(R.string.stone_type4, R.string.stone_type4_kannada);
      hindiLabels.put(R.string.stone_type4, R.string.stone_type4_hindi);
      marathiLabels.put(R.string.stone_type4, R.string.stone_type4_marathi);
      gujaratiLabels.put(R.string.stone_type4, R.string.stone_type4_gujarati);
      bengaliLabels.put(R.string.stone_type4, R.string.stone_type4_bengali);
      odiyaLabels.put(R.string.stone_type4, R.string.stone_type4_odiya);
      
      tamilLabels.put(R.string.stone_type7, R.string.stone_type7_tamil);
      malayalamLabels.put(R.string.stone_type7, R.string.stone_type7_malayalam);
      teluguLabels.put(R.string.stone_type7, R.string.stone_type7_telugu);
      kannadaLabels.put(R.string.stone_type7, R.string.stone_type7_kannada);
      hindiLabels.put(R.string.stone_type7, R.string.stone_type7_hindi);
      marathiLabels.put(R.string.stone_type7, R.string.stone_type7_marathi);
      gujaratiLabels.put(R.string.stone_type7, R.string.stone_type7_gujarati);
      bengaliLabels.put(R.string.stone_type7, R.string.stone_type7_bengali);
      odiyaLabels.put(R.string.stone_type7, R.string.stone_type7_odiya);
      
      // R.string.stone_type16, 17 and 18 are filled for all nine languages, like the other
      // stone_type keys.
      tamilLabels.put(R.string.stone_type16, R.string.stone_type16_tamil);
      malayalamLabels.put(R.string.stone_type16, R.string.stone_type16_malayalam);
      teluguLabels.put(R.string.stone_type16, R.string.stone_type16_telugu);
      kannadaLabels.put(R.string.stone_type16, R.string.stone_type16_kannada);
      hindiLabels.put(R.string.stone_type16, R.string.stone_type16_hindi);
      marathiLabels.put(R.string.stone_type16, R.string.stone_type16_marathi);
      gujaratiLabels.put(R.string.stone_type16, R.string.stone_type16_gujarati);
      bengaliLabels.put(R.string.stone_type16, R.string.stone_type16_bengali);
      odiyaLabels.put(R.string.stone_type16, R.string.stone_type16_odiya);
      
      tamilLabels.put(R.string.stone_type17, R.string.stone_type17_tamil);
      malayalamLabels.put(R.string.stone_type17, R.string.stone_type17_malayalam);
      teluguLabels.put(R.string.stone_type17, R.string.stone_type17_telugu);
      kannadaLabels.put(R.string.stone_type17, R.string.stone_type17_kannada);
      hindiLabels.put(R.string.stone_type17, R.string.stone_type17_hindi);
      marathiLabels.put(R.string.stone_type17, R.string.stone_type17_marathi);
      gujaratiLabels.put(R.string.stone_type17, R.string.stone_type17_gujarati);
      bengaliLabels.put(R.string.stone_type17, R.string.stone_type17_bengali);
      odiyaLabels.put(R.string.stone_type17, R.string.stone_type17_odiya);
      
      tamilLabels.put(R.string.stone_type18, R.string.stone_type18_tamil);
      malayalamLabels.put(R.string.stone_type18, R.string.stone_type18_malayalam);
      teluguLabels.put(R.string.stone_type18, R.string.stone_type18_telugu);
      kannadaLabels.put(R.string.stone_type18, R.string.stone_type18_kannada);
      hindiLabels.put(R.string.stone_type18, R.string.stone_type18_hindi);
      marathiLabels.put(R.string.stone_type18, R.string.stone_type18_marathi);
      gujaratiLabels.put(R.string.stone_type18, R.string.stone_type18_gujarati);
      bengaliLabels.put(R.string.stone_type18, R.string.stone_type18_bengali);
      odiyaLabels.put(R.string.stone_type18, R.string.stone_type18_odiya);
           
      // R.string.label_stop and R.string.label_stop_q, which is filled further down, are separate
      // keys with separate suffixed values.
      tamilLabels.put(R.string.label_stop, R.string.label_stop_tamil);
      malayalamLabels.put(R.string.label_stop, R.string.label_stop_malayalam);
      teluguLabels.put(R.string.label_stop, R.string.label_stop_telugu);
      kannadaLabels.put(R.string.label_stop, R.string.label_stop_kannada);
      hindiLabels.put(R.string.label_stop, R.string.label_stop_hindi);
      marathiLabels.put(R.string.label_stop, R.string.label_stop_marathi);
      gujaratiLabels.put(R.string.label_stop, R.string.label_stop_gujarati);
      bengaliLabels.put(R.string.label_stop, R.string.label_stop_bengali);
      odiyaLabels.put(R.string.label_stop, R.string.label_stop_odiya);
      
      // translateForLanguage("gujarati", R.string.label_temperature) returns
      // R.string.label_temperature_gujarati.
      tamilLabels.put(R.string.label_temperature, R.string.label_temperature_tamil);
      malayalamLabels.put(R.string.label_temperature, R.string.label_temperature_malayalam);
      teluguLabels.put(R.string.label_temperature, R.string.label_temperature_telugu);
      kannadaLabels.put(R.string.label_temperature, R.string.label_temperature_kannada);
      hindiLabels.put(R.string.label_temperature, R.string.label_temperature_hindi);
      marathiLabels.put(R.string.label_temperature, R.string.label_temperature_marathi);
      gujaratiLabels.put(R.string.label_temperature, R.string.label_temperature_gujarati);
      bengaliLabels.put(R.string.label_temperature, R.string.label_temperature_bengali);
      odiyaLabels.put(R.string.label_temperature, R.string.label_temperature_odiya);
      
      // R.string.label_wind_direction is distinct from R.string.label_cyclone_direction and
      // R.string.label_wind, which are filled further down.
      tamilLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_tamil);
      malayalamLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_malayalam);
      teluguLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_telugu);
      kannadaLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_kannada);
      hindiLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_hindi);
      marathiLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_marathi);
      gujaratiLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_gujarati);
      bengaliLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_bengali);
      odiyaLabels.put(R.string.label_wind_direction, R.string.label_wind_direction_odiya);
      
      // R.string.label_qty_fish and R.string.label_type_fish, just below, are separate keys, each
      // filled for all nine languages.
      tamilLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_tamil);
      malayalamLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_malayalam);
      teluguLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_telugu);
      kannadaLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_kannada);
      hindiLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_hindi);
      marathiLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_marathi);
      gujaratiLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_gujarati);
      bengaliLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_bengali);
      odiyaLabels.put(R.string.label_qty_fish, R.string.label_qty_fish_odiya);
      
      tamilLabels.put(R.string.label_type_fish, R.string.label_type_fish_tamil);
      malayalamLabels.put(R.string.label_type_fish, R.string.label_type_fish_malayalam);
      teluguLabels.put(R.string.label_type_fish, R.string.label_type_fish_telugu);
      kannadaLabels.put(R.string.label_type_fish, R.string.label_type_fish_kannada);
      hindiLabels.put(R.string.label_type_fish, R.string.label_type_fish_hindi);
      marathiLabels.put(R.string.label_type_fish, R.string.label_type_fish_marathi);
      gujaratiLabels.put(R.string.label_type_fish, R.string.label_type_fish_gujarati);
      bengaliLabels.put(R.string.label_type_fish, R.string.label_type_fish_bengali);
      odiyaLabels.put(R.string.label_type_fish, R.string.label_type_fish_odiya);
      
      // R.string.label_save_confirm and R.string.label_exit_confirm, just below, resolve
      // independently, for example to R.string.label_save_confirm_odiya under "odiya".
      tamilLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_tamil);
      malayalamLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_malayalam);
      teluguLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_telugu);
      kannadaLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_kannada);
      hindiLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_hindi);
      marathiLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_marathi);
      gujaratiLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_gujarati);
      bengaliLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_bengali);
      odiyaLabels.put(R.string.label_save_confirm, R.string.label_save_confirm_odiya);
      
      tamilLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_tamil);
      malayalamLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_malayalam);
      teluguLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_telugu);
      kannadaLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_kannada);
      hindiLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_hindi);
      marathiLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_marathi);
      gujaratiLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_gujarati);
      bengaliLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_bengali);
      odiyaLabels.put(R.string.label_exit_confirm, R.string.label_exit_confirm_odiya);
     
      
      // R.string.label_total is a separate key from R.string.label_total_records; under "hindi" it
      // gives R.string.label_total_hindi.
      tamilLabels.put(R.string.label_total, R.string.label_total_tamil);
      malayalamLabels.put(R.string.label_total, R.string.label_total_malayalam);
      teluguLabels.put(R.string.label_total, R.string.label_total_telugu);
      kannadaLabels.put(R.string.label_total, R.string.label_total_kannada);
      hindiLabels.put(R.string.label_total, R.string.label_total_hindi);
      marathiLabels.put(R.string.label_total, R.string.label_total_marathi);
      gujaratiLabels.put(R.string.label_total, R.string.label_total_gujarati);
      bengaliLabels.put(R.string.label_total, R.string.label_total_bengali);
      odiyaLabels.put(R.string.label_total, R.string.label_total_odiya);
      
      // R.string.label_waypoints resolves only to its own suffixed constants, not to those of
      // R.string.label_waypoint_tool.
      tamilLabels.put(R.string.label_waypoints, R.string.label_waypoints_tamil);
      malayalamLabels.put(R.string.label_waypoints, R.string.label_waypoints_malayalam);
      teluguLabels.put(R.string.label_waypoints, R.string.label_waypoints_telugu);
      kannadaLabels.put(R.string.label_waypoints, R.string.label_waypoints_kannada);
      hindiLabels.put(R.string.label_waypoints, R.string.label_waypoints_hindi);
      marathiLabels.put(R.string.label_waypoints, R.string.label_waypoints_marathi);
      gujaratiLabels.put(R.string.label_waypoints, R.string.label_waypoints_gujarati);
      bengaliLabels.put(R.string.label_waypoints, R.string.label_waypoints_bengali);
      odiyaLabels.put(R.string.label_waypoints, R.string.label_waypoints_odiya);
      
      // R.string.label_my_tracks, R.string.label_shared_track, R.string.label_track and
      // R.string.label_display_tracks are four keys. Each has entries in all nine tables.
      tamilLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_tamil);
      malayalamLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_malayalam);
      teluguLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_telugu);
      kannadaLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_kannada);
      hindiLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_hindi);
      marathiLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_marathi);
      gujaratiLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_gujarati);
      bengaliLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_bengali);
      odiyaLabels.put(R.string.label_my_tracks, R.string.label_my_tracks_odiya);
      
      // R.string.label_seq is filled for all nine languages; under "malayalam" it resolves to
      // R.string.label_seq_malayalam.
      tamilLabels.put(R.string.label_seq, R.string.label_seq_tamil);
      malayalamLabels.put(R.string.label_seq, R.string.label_seq_malayalam);
      teluguLabels.put(R.string.label_seq, R.string.label_seq_telugu);
      kannadaLabels.put(R.string.label_seq, R.string.label_seq_kannada);
      hindiLabels.put(R.string.label_seq, R.string.label_seq_hindi);
      marathiLabels.put(R.string.label_seq, R.string.label_seq_marathi);
      gujaratiLabels.put(R.string.label_seq, R.string.label_seq_gujarati);
      bengaliLabels.put(R.string.label_seq, R.string.label_seq_bengali);
      odiyaLabels.put(R.string.label_seq, R.string.label_seq_odiya);
     
      
      // R.string.label_select_one reaches every table, while the similar tamil-only
      // R.string.label_select_option comes back unchanged for every language but "tamil".
      tamilLabels.put(R.string.label_select_one, R.string.label_select_one_tamil);
      malayalamLabels.put(R.string.label_select_one, R.string.label_select_one_malayalam);
      teluguLabels.put(R.string.label_select_one, R.string.label_select_one_telugu);
      kannadaLabels.put(R.string.label_select_one, R.string.label_select_one_kannada);
      hindiLabels.put(R.string.label_select_one, R.string.label_select_one_hindi);
      marathiLabels.put(R.string.label_select_one, R.string.label_select_one_marathi);
      gujaratiLabels.put(R.string.label_select_one, R.string.label_select_one_gujarati);
      bengaliLabels.put(R.string.label_select_one, R.string.label_select_one_bengali);
      odiyaLabels.put(R.string.label_select_one, R.string.label_select_one_odiya);
      
      tamilLabels.put(R.string.label_shared_track, R.string.label_shared_track_tamil);
      malayalamLabels.put(R.string.label_shared_track, R.string.label_shared_track_malayalam);
      teluguLabels.put(R.string.label_shared_track, R.string.label_shared_track_telugu);
      kannadaLabels.put(R.string.label_shared_track, R.string.label_shared_track_kannada);
      hindiLabels.put(R.string.label_shared_track, R.string.label_shared_track_hindi);
      marathiLabels.put(R.string.label_shared_track, R.string.label_shared_track_marathi);
      gujaratiLabels.put(R.string.label_shared_track, R.string.label_shared_track_gujarati);
      bengaliLabels.put(R.string.label_shared_track, R.string.label_shared_track_bengali);
      odiyaLabels.put(R.string.label_shared_track, R.string.label_shared_track_odiya);
      
      // R.string.label_my_stones is a different key from R.string.label_stones, though both
      // resolve for all nine languages.
      tamilLabels.put(R.string.label_my_stones, R.string.label_my_stones_tamil);
      malayalamLabels.put(R.string.label_my_stones, R.string.label_my_stones_malayalam);
      teluguLabels.put(R.string.label_my_stones, R.string.label_my_stones_telugu);
      kannadaLabels.put(R.string.label_my_stones, R.string.label_my_stones_kannada);
      hindiLabels.put(R.string.label_my_stones, R.string.label_my_stones_hindi);
      marathiLabels.put(R.string.label_my_stones, R.string.label_my_stones_marathi);
      gujaratiLabels.put(R.string.label_my_stones, R.string.label_my_stones_gujarati);
      bengaliLabels.put(R.string.label_my_stones, R.string.label_my_stones_bengali);
      odiyaLabels.put(R.string.label_my_stones, R.string.label_my_stones_odiya);
      
      // translateForLanguage("bengali", R.string.label_download) returns
      // R.string.label_download_bengali.
      tamilLabels.put(R.string.label_download, R.string.label_download_tamil);
      malayalamLabels.put(R.string.label_download, R.string.label_download_malayalam);
      teluguLabels.put(R.string.label_download, R.string.label_download_telugu);
      kannadaLabels.put(R.string.label_download, R.string.label_download_kannada);
      hindiLabels.put(R.string.label_download, R.string.label_download_hindi);
      marathiLabels.put(R.string.label_download, R.string.label_download_marathi);
      gujaratiLabels.put(R.string.label_download, R.string.label_download_gujarati);
      bengaliLabels.put(R.string.label_download, R.string.label_download_bengali);
      odiyaLabels.put(R.string.label_download, R.string.label_download_odiya);
      
      // R.string.label_my_account is present in every table, so only english, null, blank or an
      // unmatched name return it unchanged.
      tamilLabels.put(R.string.label_my_account, R.string.label_my_account_tamil);
      malayalamLabels.put(R.string.label_my_account, R.string.label_my_account_malayalam);
      teluguLabels.put(R.string.label_my_account, R.string.label_my_account_telugu);
      kannadaLabels.put(R.string.label_my_account, R.string.label_my_account_kannada);
      hindiLabels.put(R.string.label_my_account, R.string.label_my_account_hindi);
      marathiLabels.put(R.string.label_my_account, R.string.label_my_account_marathi);
      gujaratiLabels.put(R.string.label_my_account, R.string.label_my_account_gujarati);
      bengaliLabels.put(R.string.label_my_account, R.string.label_my_account_bengali);
      odiyaLabels.put(R.string.label_my_account, R.string.label_my_account_odiya);
      
      // R.string.label_boat_length is a separate key from R.string.label_boat_name and
      // R.string.label_boat_type; each resolves on its own.
      tamilLabels.put(R.string.label_boat_length, R.string.label_boat_length_tamil);
      malayalamLabels.put(R.string.label_boat_length, R.string.label_boat_length_malayalam);
      teluguLabels.put(R.string.label_boat_length, R.string.label_boat_length_telugu);
      kannadaLabels.put(R.string.label_boat_length, R.string.label_boat_length_kannada);
      hindiLabels.put(R.string.label_boat_length, R.string.label_boat_length_hindi);
      marathiLabels.put(R.string.label_boat_length, R.string.label_boat_length_marathi);
      gujaratiLabels.put(R.string.label_boat_length, R.string.label_boat_length_gujarati);
      bengaliLabels.put(R.string.label_boat_length, R.string.label_boat_length_bengali);
      odiyaLabels.put(R.string.label_boat_length, R.string.label_boat_length_odiya);
      
      // R.string.label_engine and R.string.label_engine_hp, just below, are two keys. Translating
      // one never yields the other's values.
      tamilLabels.put(R.string.label_engine, R.string.label_engine_tamil);
      malayalamLabels.put(R.string.label_engine, R.string.label_engine_malayalam);
      teluguLabels.put(R.string.label_engine, R.string.label_engine_telugu);
      kannadaLabels.put(R.string.label_engine, R.string.label_engine_kannada);
      hindiLabels.put(R.string.label_engine, R.string.label_engine_hindi);
      marathiLabels.put(R.string.label_engine, R.string.label_engine_marathi);
      gujaratiLabels.put(R.string.label_engine, R.string.label_engine_gujarati);
      bengaliLabels.put(R.string.label_engine, R.string.label_engine_bengali);
      odiyaLabels.put(R.string.label_engine, R.string.label_engine_odiya);
      
      tamilLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_tamil);
      malayalamLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_malayalam);
      teluguLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_telugu);
      kannadaLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_kannada);
      hindiLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_hindi);
      marathiLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_marathi);
      gujaratiLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_gujarati);
      bengaliLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_bengali);
      odiyaLabels.put(R.string.label_engine_hp, R.string.label_engine_hp_odiya);
      
      // R.string.label_cyclone_direction under "telugu" resolves to
      // R.string.label_cyclone_direction_telugu.
      tamilLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_tamil);
      malayalamLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_malayalam);
      teluguLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_telugu);
      kannadaLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_kannada);
      hindiLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_hindi);
      marathiLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_marathi);
      gujaratiLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_gujarati);
      bengaliLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_bengali);
      odiyaLabels.put(R.string.label_cyclone_direction, R.string.label_cyclone_direction_odiya);
      
      // label_extra_settings is filled for seven languages only, so under "bengali" or "odiya" the
      // lookup returns R.string.label_extra_settings.
      tamilLabels.put(R.string.label_extra_settings, R.string.label_extra_settings_tamil);
      malayalamLabels.put(R.string.label_extra_settings, R.string.label_extra_settings_malayalam);
      teluguLabels.put(R.string.label_extra_settings, R.string.label_extra_settings_telugu);
      kannadaLabels.put(R.string.label_extra_settings, R.string.label_extra_settings_kannada);
      hindiLabels.put(R.string.label_extra_settings, R.string.label_extra_settings_hindi);
      marathiLabels.put(R.string.label_extra_settings, R.string.label_extra_settings_marathi);
      gujaratiLabels.put(R.string.label_extra_settings, R.string.label_extra_settings_gujarati);
   
      // R.string.label_location_no reaches all nine tables, while the tamil-only
      // R.string.label_location resolves only under "tamil".
      tamilLabels.put(R.string.label_location_no, R.string.label_location_no_tamil);
      malayalamLabels.put(R.string.label_location_no, R.string.label_location_no_malayalam);
      teluguLabels.put(R.string.label_location_no, R.string.label_location_no_telugu);
      kannadaLabels.put(R.string.label_location_no, R.string.label_location_no_kannada);
      hindiLabels.put(R.string.label_location_no, R.string.label_location_no_hindi);
      marathiLabels.put(R.string.label_location_no, R.string.label_location_no_marathi);
      gujaratiLabels.put(R.string.label_location_no, R.string.label_location_no_gujarati);
      bengaliLabels.put(R.string.label_location_no, R.string.label_location_no_bengali);
      odiyaLabels.put(R.string.label_location_no, R.string.label_location_no_odiya);
      
      // R.string.label_red_line is filled for all nine languages; under "kannada" it gives
      // R.string.label_red_line_kannada.
      tamilLabels.put(R.string.label_red_line, R.string.label_red_line_tamil);
      malayalamLabels.put(R.string.label_red_line, R.string.label_red_line_malayalam);
      teluguLabels.put(R.string.label_red_line, R.string.label_red_line_telugu);
      kannadaLabels.put(R.string.label_red_line, R.string.label_red_line_kannada);
      hindiLabels.put(R.string.label_red_line, R.string.label_red_line_hindi);
      marathiLabels.put(R.string.label_red_line, R.string.label_red_line_marathi);
      gujaratiLabels.put(R.string.label_red_line, R.string.label_red_line_gujarati);
      bengaliLabels.put(R.string.label_red_line, R.string.label_red_line_bengali);
      odiyaLabels.put(R.string.label_red_line, R.string.label_red_line_odiya);
      
      // R.string.label_create_token and R.string.label_token, just below, are separate keys with
      // separate values.
      tamilLabels.put(R.string.label_create_token, R.string.label_create_token_tamil);
      malayalamLabels.put(R.string.label_create_token, R.string.label_create_token_malayalam);
      teluguLabels.put(R.string.label_create_token, R.string.label_create_token_telugu);
      kannadaLabels.put(R.string.label_create_token, R.string.label_create_token_kannada);
      hindiLabels.put(R.string.label_create_token, R.string.label_create_token_hindi);
      marathiLabels.put(R.string.label_create_token, R.string.label_create_token_marathi);
      gujaratiLabels.put(R.string.label_create_token, R.string.label_create_token_gujarati);
      bengaliLabels.put(R.string.label_create_token, R.string.label_create_token_bengali);
      odiyaLabels.put(R.string.label_create_token, R.string.label_create_token_odiya);
      
      tamilLabels.put(R.string.label_token, R.string.label_token_tamil);
      malayalamLabels.put(R.string.label_token, R.string.label_token_malayalam);
      teluguLabels.put(R.string.label_token, R.string.label_token_telugu);
      kannadaLabels.put(R.string.label_token, R.string.label_token_kannada);
      hindiLabels.put(R.string.label_token, R.string.label_token_hindi);
      marathiLabels.put(R.string.label_token, R.string.label_token_marathi);
      gujaratiLabels.put(R.string.label_token, R.string.label_token_gujarati);
      bengaliLabels.put(R.string.label_token, R.string.label_token_bengali);
      odiyaLabels.put(R.string.label_token, R.string.label_token_odiya);
      
      // translateForLanguage("marathi", R.string.label_state) returns
      // R.string.label_state_marathi.
      tamilLabels.put(R.string.label_state, R.string.label_state_tamil);
      malayalamLabels.put(R.string.label_state, R.string.label_state_malayalam);
      teluguLabels.put(R.string.label_state, R.string.label_state_telugu);
      kannadaLabels.put(R.string.label_state, R.string.label_state_kannada);
      hindiLabels.put(R.string.label_state, R.string.label_state_hindi);
      marathiLabels.put(R.string.label_state, R.string.label_state_marathi);
      gujaratiLabels.put(R.string.label_state, R.string.label_state_gujarati);
      bengaliLabels.put(R.string.label_state, R.string.label_state_bengali);
      odiyaLabels.put(R.string.label_state, R.string.label_state_odiya);
      
      // R.string.label_port, R.string.label_port_leaving and R.string.label_port_coming are three
      // keys, each filled for all nine languages.
      tamilLabels.put(R.string.label_port, R.string.label_port_tamil);
      malayalamLabels.put(R.string.label_port, R.string.label_port_malayalam);
      teluguLabels.put(R.string.label_port, R.string.label_port_telugu);
      kannadaLabels.put(R.string.label_port, R.string.label_port_kannada);
      hindiLabels.put(R.string.label_port, R.string.label_port_hindi);
      marathiLabels.put(R.string.label_port, R.string.label_port_marathi);
      gujaratiLabels.put(R.string.label_port, R.string.label_port_gujarati);
      bengaliLabels.put(R.string.label_port, R.string.label_port_bengali);
      odiyaLabels.put(R.string.label_port, R.string.label_port_odiya);
      
      tamilLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_tamil);
      malayalamLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_malayalam);
      teluguLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_telugu);
      kannadaLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_kannada);
      hindiLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_hindi);
      marathiLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_marathi);
      gujaratiLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_gujarati);
      bengaliLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_bengali);
      odiyaLabels.put(R.string.label_port_leaving, R.string.label_port_leaving_odiya);
      
      tamilLabels.put(R.string.label_port_coming, R.string.label_port_coming_tamil);
      malayalamLabels.put(R.string.label_port_coming, R.string.label_port_coming_malayalam);
      teluguLabels.put(R.string.label_port_coming, R.string.label_port_coming_telugu);
      kannadaLabels.put(R.string.label_port_coming, R.string.label_port_coming_kannada);
      hindiLabels.put(R.string.label_port_coming, R.string.label_port_coming_hindi);
      marathiLabels.put(R.string.label_port_coming, R.string.label_port_coming_marathi);
      gujaratiLabels.put(R.string.label_port_coming, R.string.label_port_coming_gujarati);
      bengaliLabels.put(R.string.label_port_coming, R.string.label_port_coming_bengali);
      odiyaLabels.put(R.string.label_port_coming, R.string.label_port_coming_odiya);
      
      // R.string.label_want_go is present in every table; under "odiya" it gives
      // R.string.label_want_go_odiya.
      tamilLabels.put(R.string.label_want_go, R.string.label_want_go_tamil);
      malayalamLabels.put(R.string.label_want_go, R.string.label_want_go_malayalam);
      teluguLabels.put(R.string.label_want_go, R.string.label_want_go_telugu);
      kannadaLabels.put(R.string.label_want_go, R.string.label_want_go_kannada);
      hindiLabels.put(R.string.label_want_go, R.string.label_want_go_hindi);
      marathiLabels.put(R.string.label_want_go, R.string.label_want_go_marathi);
      gujaratiLabels.put(R.string.label_want_go, R.string.label_want_go_gujarati);
      bengaliLabels.put(R.string.label_want_go, R.string.label_want_go_bengali);
      odiyaLabels.put(R.string.label_want_go, R.string.label_want_go_odiya);
      
      // label_rotate_map reaches seven tables. bengali and odiya lookups return
      // R.string.label_rotate_map unchanged.
      tamilLabels.put(R.string.label_rotate_map, R.string.label_rotate_map_tamil);
      malayalamLabels.put(R.string.label_rotate_map, R.string.label_rotate_map_malayalam);
      teluguLabels.put(R.string.label_rotate_map, R.string.label_rotate_map_telugu);
      kannadaLabels.put(R.string.label_rotate_map, R.string.label_rotate_map_kannada);
      hindiLabels.put(R.string.label_rotate_map, R.string.label_rotate_map_hindi);
      marathiLabels.put(R.string.label_rotate_map, R.string.label_rotate_map_marathi);
      gujaratiLabels.put(R.string.label_rotate_map, R.string.label_rotate_map_gujarati);
      
      // label_cut is the last of the thirteen keys filled for seven languages. Every block after
      // it fills all nine tables, except the tamil-only run.
      tamilLabels.put(R.string.label_cut, R.string.label_cut_tamil);
      malayalamLabels.put(R.string.label_cut, R.string.label_cut_malayalam);
      teluguLabels.put(R.string.label_cut, R.string.label_cut_telugu);
      kannadaLabels.put(R.string.label_cut, R.string.label_cut_kannada);
      hindiLabels.put(R.string.label_cut, R.string.label_cut_hindi);
      marathiLabels.put(R.string.label_cut, R.string.label_cut_marathi);
      gujaratiLabels.put(R.string.label_cut, R.string.label_cut_gujarati);
      
      // Keys need no common prefix. R.string.No_internet_connection, R.string.message_gps and
      // R.string.menu_change_password are filled like any label_ key, for all nine languages.
      tamilLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_tamil);
      malayalamLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_malayalam);
      teluguLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_telugu);
      kannadaLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_kannada);
      hindiLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_hindi);
      marathiLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_marathi);
      gujaratiLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_gujarati);
      bengaliLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_bengali);
      odiyaLabels.put(R.string.No_internet_connection, R.string.No_internet_connection_odiya);
      
      // R.string.label_fish_price and R.string.label_sell_fish, filled further down, are distinct
      // keys.
      tamilLabels.put(R.string.label_fish_price, R.string.label_fish_price_tamil);
      malayalamLabels.put(R.string.label_fish_price, R.string.label_fish_price_malayalam);
      teluguLabels.put(R.string.label_fish_price, R.string.label_fish_price_telugu);
      kannadaLabels.put(R.string.label_fish_price, R.string.label_fish_price_kannada);
      hindiLabels.put(R.string.label_fish_price, R.string.label_fish_price_hindi);
      marathiLabels.put(R.string.label_fish_price, R.string.label_fish_price_marathi);
      gujaratiLabels.put(R.string.label_fish_price, R.string.label_fish_price_gujarati);
      bengaliLabels.put(R.string.label_fish_price, R.string.label_fish_price_bengali);
      odiyaLabels.put(R.string.label_fish_price, R.string.label_fish_price_odiya);
      
      tamilLabels.put(R.string.message_gps, R.string.message_gps_tamil);
      malayalamLabels.put(R.string.message_gps, R.string.message_gps_malayalam);
      teluguLabels.put(R.string.message_gps, R.string.message_gps_telugu);
      kannadaLabels.put(R.string.message_gps, R.string.message_gps_kannada);
      hindiLabels.put(R.string.message_gps, R.string.message_gps_hindi);
      marathiLabels.put(R.string.message_gps, R.string.message_gps_marathi);
      gujaratiLabels.put(R.string.message_gps, R.string.message_gps_gujarati);
      bengaliLabels.put(R.string.message_gps, R.string.message_gps_bengali);
      odiyaLabels.put(R.string.message_gps, R.string.message_gps_odiya);
      
      // translateForLanguage("hindi", R.string.label_hand) returns R.string.label_hand_hindi.
      tamilLabels.put(R.string.label_hand, R.string.label_hand_tamil);
      malayalamLabels.put(R.string.label_hand, R.string.label_hand_malayalam);
      teluguLabels.put(R.string.label_hand, R.string.label_hand_telugu);
      kannadaLabels.put(R.string.label_hand, R.string.label_hand_kannada);
      hindiLabels.put(R.string.label_hand, R.string.label_hand_hindi);
      marathiLabels.put(R.string.label_hand, R.string.label_hand_marathi);
      gujaratiLabels.put(R.string.label_hand, R.string.label_hand_gujarati);
      bengaliLabels.put(R.string.label_hand, R.string.label_hand_bengali);
      odiyaLabels.put(R.string.label_hand, R.string.label_hand_odiya);
      
      tamilLabels.put(R.string.label_track, R.string.label_track_tamil);
      malayalamLabels.put(R.string.label_track, R.string.label_track_malayalam);
      teluguLabels.put(R.string.label_track, R.string.label_track_telugu);
      kannadaLabels.put(R.string.label_track, R.string.label_track_kannada);
      hindiLabels.put(R.string.label_track, R.string.label_track_hindi);
      marathiLabels.put(R.string.label_track, R.string.label_track_marathi);
      gujaratiLabels.put(R.string.label_track, R.string.label_track_gujarati);
      bengaliLabels.put(R.string.label_track, R.string.label_track_bengali);
      odiyaLabels.put(R.string.label_track, R.string.label_track_odiya);
      
      // R.string.label_mark_map is separate from R.string.label_mark and R.string.label_map, and
      // all three reach all nine tables.
      tamilLabels.put(R.string.label_mark_map, R.string.label_mark_map_tamil);
      malayalamLabels.put(R.string.label_mark_map, R.string.label_mark_map_malayalam);
      teluguLabels.put(R.string.label_mark_map, R.string.label_mark_map_telugu);
      kannadaLabels.put(R.string.label_mark_map, R.string.label_mark_map_kannada);
      hindiLabels.put(R.string.label_mark_map, R.string.label_mark_map_hindi);
      marathiLabels.put(R.string.label_mark_map, R.string.label_mark_map_marathi);
      gujaratiLabels.put(R.string.label_mark_map, R.string.label_mark_map_gujarati);
      bengaliLabels.put(R.string.label_mark_map, R.string.label_mark_map_bengali);
      odiyaLabels.put(R.string.label_mark_map, R.string.label_mark_map_odiya);
      
      // R.string.label_calendar is present in every table; under "gujarati" it gives
      // R.string.label_calendar_gujarati.
      tamilLabels.put(R.string.label_calendar, R.string.label_calendar_tamil);
      malayalamLabels.put(R.string.label_calendar, R.string.label_calendar_malayalam);
      teluguLabels.put(R.string.label_calendar, R.string.label_calendar_telugu);
      kannadaLabels.put(R.string.label_calendar, R.string.label_calendar_kannada);
      hindiLabels.put(R.string.label_calendar, R.string.label_calendar_hindi);
      marathiLabels.put(R.string.label_calendar, R.string.label_calendar_marathi);
      gujaratiLabels.put(R.string.label_calendar, R.string.label_calendar_gujarati);
      bengaliLabels.put(R.string.label_calendar, R.string.label_calendar_bengali);
      odiyaLabels.put(R.string.label_calendar, R.string.label_calendar_odiya);
      
      tamilLabels.put(R.string.label_tools, R.string.label_tools_tamil);
      malayalamLabels.put(R.string.label_tools, R.string.label_tools_malayalam);
      teluguLabels.put(R.string.label_tools, R.string.label_tools_telugu);
      kannadaLabels.put(R.string.label_tools, R.string.label_tools_kannada);
      hindiLabels.put(R.string.label_tools, R.string.label_tools_hindi);
      marathiLabels.put(R.string.label_tools, R.string.label_tools_marathi);
      gujaratiLabels.put(R.string.label_tools, R.string.label_tools_gujarati);
      bengaliLabels.put(R.string.label_tools, R.string.label_tools_bengali);
      odiyaLabels.put(R.string.label_tools, R.string.label_tools_odiya);
      
      tamilLabels.put(R.string.label_scale, R.string.label_scale_tamil);
      malayalamLabels.put(R.string.label_scale, R.string.label_scale_malayalam);
      teluguLabels.put(R.string.label_scale, R.string.label_scale_telugu);
      kannadaLabels.put(R.string.label_scale, R.string.label_scale_kannada);
      hindiLabels.put(R.string.label_scale, R.string.label_scale_hindi);
      marathiLabels.put(R.string.label_scale, R.string.label_scale_marathi);
      gujaratiLabels.put(R.string.label_scale, R.string.label_scale_gujarati);
      bengaliLabels.put(R.string.label_scale, R.string.label_scale_bengali);
      odiyaLabels.put(R.string.label_scale, R.string.label_scale_odiya);
      
      tamilLabels.put(R.string.label_hardware, R.string.label_hardware_tamil);
      malayalamLabels.put(R.string.label_hardware, R.string.label_hardware_malayalam);
      teluguLabels.put(R.string.label_hardware, R.string.label_hardware_telugu);
      kannadaLabels.put(R.string.label_hardware, R.string.label_hardware_kannada);
      hindiLabels.put(R.string.label_hardware, R.string.label_hardware_hindi);
      marathiLabels.put(R.string.label_hardware, R.string.label_hardware_marathi);
      gujaratiLabels.put(R.string.label_hardware, R.string.label_hardware_gujarati);
      bengaliLabels.put(R.string.label_hardware, R.string.label_hardware_bengali);
      odiyaLabels.put(R.string.label_hardware, R.string.label_hardware_odiya);
      
      // R.string.label_stone_big and R.string.label_stone_small, just below, are separate keys and
      // are not part of the stone_type group.
      tamilLabels.put(R.string.label_stone_big, R.string.label_stone_big_tamil);
      malayalamLabels.put(R.string.label_stone_big, R.string.label_stone_big_malayalam);
      teluguLabels.put(R.string.label_stone_big, R.string.label_stone_big_telugu);
      kannadaLabels.put(R.string.label_stone_big, R.string.label_stone_big_kannada);
      hindiLabels.put(R.string.label_stone_big, R.string.label_stone_big_hindi);
      marathiLabels.put(R.string.label_stone_big, R.string.label_stone_big_marathi);
      gujaratiLabels.put(R.string.label_stone_big, R.string.label_stone_big_gujarati);
      bengaliLabels.put(R.string.label_stone_big, R.string.label_stone_big_bengali);
      odiyaLabels.put(R.string.label_stone_big, R.string.label_stone_big_odiya);
      
      tamilLabels.put(R.string.label_stone_small, R.string.label_stone_small_tamil);
      malayalamLabels.put(R.string.label_stone_small, R.string.label_stone_small_malayalam);
      teluguLabels.put(R.string.label_stone_small, R.string.label_stone_small_telugu);
      kannadaLabels.put(R.string.label_stone_small, R.string.label_stone_small_kannada);
      hindiLabels.put(R.string.label_stone_small, R.string.label_stone_small_hindi);
      marathiLabels.put(R.string.label_stone_small, R.string.label_stone_small_marathi);
      gujaratiLabels.put(R.string.label_stone_small, R.string.label_stone_small_gujarati);
      bengaliLabels.put(R.string.label_stone_small, R.string.label_stone_small_bengali);
      odiyaLabels.put(R.string.label_stone_small, R.string.label_stone_small_odiya);
      
      // The blocks from label_squid down to label_plants each fill all nine tables, so for any
      // accepted language name each key gives its suffixed form.
      tamilLabels.put(R.string.label_squid, R.string.label_squid_tamil);
      malayalamLabels.put(R.string.label_squid, R.string.label_squid_malayalam);
      teluguLabels.put(R.string.label_squid, R.string.label_squid_telugu);
      kannadaLabels.put(R.string.label_squid, R.string.label_squid_kannada);
      hindiLabels.put(R.string.label_squid, R.string.label_squid_hindi);
      marathiLabels.put(R.string.label_squid, R.string.label_squid_marathi);
      gujaratiLabels.put(R.string.label_squid, R.string.label_squid_gujarati);
      bengaliLabels.put(R.string.label_squid, R.string.label_squid_bengali);
      odiyaLabels.put(R.string.label_squid, R.string.label_squid_odiya);
      
      tamilLabels.put(R.string.label_flag, R.string.label_flag_tamil);
      malayalamLabels.put(R.string.label_flag, R.string.label_flag_malayalam);
      teluguLabels.put(R.string.label_flag, R.string.label_flag_telugu);
      kannadaLabels.put(R.string.label_flag, R.string.label_flag_kannada);
      hindiLabels.put(R.string.label_flag, R.string.label_flag_hindi);
      marathiLabels.put(R.string.label_flag, R.string.label_flag_marathi);
      gujaratiLabels.put(R.string.label_flag, R.string.label_flag_gujarati);
      bengaliLabels.put(R.string.label_flag, R.string.label_flag_bengali);
      odiyaLabels.put(R.string.label_flag, R.string.label_flag_odiya);
      
      tamilLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_tamil);
      malayalamLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_malayalam);
      teluguLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_telugu);
      kannadaLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_kannada);
      hindiLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_hindi);
      marathiLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_marathi);
      gujaratiLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_gujarati);
      bengaliLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_bengali);
      odiyaLabels.put(R.string.label_ray_sting, R.string.label_ray_sting_odiya);
      
      tamilLabels.put(R.string.label_prawn, R.string.label_prawn_tamil);
      malayalamLabels.put(R.string.label_prawn, R.string.label_prawn_malayalam);
      teluguLabels.put(R.string.label_prawn, R.string.label_prawn_telugu);
      kannadaLabels.put(R.string.label_prawn, R.string.label_prawn_kannada);
      hindiLabels.put(R.string.label_prawn, R.string.label_prawn_hindi);
      marathiLabels.put(R.string.label_prawn, R.string.label_prawn_marathi);
      gujaratiLabels.put(R.string.label_prawn, R.string.label_prawn_gujarati);
      bengaliLabels.put(R.string.label_prawn, R.string.label_prawn_bengali);
      odiyaLabels.put(R.string.label_prawn, R.string.label_prawn_odiya);
      
      tamilLabels.put(R.string.label_crab, R.string.label_crab_tamil);
      malayalamLabels.put(R.string.label_crab, R.string.label_crab_malayalam);
      teluguLabels.put(R.string.label_crab, R.string.label_crab_telugu);
      kannadaLabels.put(R.string.label_crab, R.string.label_crab_kannada);
      hindiLabels.put(R.string.label_crab, R.string.label_crab_hindi);
      marathiLabels.put(R.string.label_crab, R.string.label_crab_marathi);
      gujaratiLabels.put(R.string.label_crab, R.string.label_crab_gujarati);
      bengaliLabels.put(R.string.label_crab, R.string.label_crab_bengali);
      odiyaLabels.put(R.string.label_crab, R.string.label_crab_odiya);
      
      tamilLabels.put(R.string.label_shell, R.string.label_shell_tamil);
      malayalamLabels.put(R.string.label_shell, R.string.label_shell_malayalam);
      teluguLabels.put(R.string.label_shell, R.string.label_shell_telugu);
      kannadaLabels.put(R.string.label_shell, R.string.label_shell_kannada);
      hindiLabels.put(R.string.label_shell, R.string.label_shell_hindi);
      marathiLabels.put(R.string.label_shell, R.string.label_shell_marathi);
      gujaratiLabels.put(R.string.label_shell, R.string.label_shell_gujarati);
      bengaliLabels.put(R.string.label_shell, R.string.label_shell_bengali);
      odiyaLabels.put(R.string.label_shell, R.string.label_shell_odiya);
      
      tamilLabels.put(R.string.label_church, R.string.label_church_tamil);
      malayalamLabels.put(R.string.label_church, R.string.label_church_malayalam);
      teluguLabels.put(R.string.label_church, R.string.label_church_telugu);
      kannadaLabels.put(R.string.label_church, R.string.label_church_kannada);
      hindiLabels.put(R.string.label_church, R.string.label_church_hindi);
      marathiLabels.put(R.string.label_church, R.string.label_church_marathi);
      gujaratiLabels.put(R.string.label_church, R.string.label_church_gujarati);
      bengaliLabels.put(R.string.label_church, R.string.label_church_bengali);
      odiyaLabels.put(R.string.label_church, R.string.label_church_odiya);
      
      // R.string.label_house and R.string.label_house_no, filled further down, are separate keys.
      tamilLabels.put(R.string.label_house, R.string.label_house_tamil);
      malayalamLabels.put(R.string.label_house, R.string.label_house_malayalam);
      teluguLabels.put(R.string.label_house, R.string.label_house_telugu);
      kannadaLabels.put(R.string.label_house, R.string.label_house_kannada);
      hindiLabels.put(R.string.label_house, R.string.label_house_hindi);
      marathiLabels.put(R.string.label_house, R.string.label_house_marathi);
      gujaratiLabels.put(R.string.label_house, R.string.label_house_gujarati);
      bengaliLabels.put(R.string.label_house, R.string.label_house_bengali);
      odiyaLabels.put(R.string.label_house, R.string.label_house_odiya);
      
      tamilLabels.put(R.string.label_anchor, R.string.label_anchor_tamil);
      malayalamLabels.put(R.string.label_anchor, R.string.label_anchor_malayalam);
      teluguLabels.put(R.string.label_anchor, R.string.label_anchor_telugu);
      kannadaLabels.put(R.string.label_anchor, R.string.label_anchor_kannada);
      hindiLabels.put(R.string.label_anchor, R.string.label_anchor_hindi);
      marathiLabels.put(R.string.label_anchor, R.string.label_anchor_marathi);
      gujaratiLabels.put(R.string.label_anchor, R.string.label_anchor_gujarati);
      bengaliLabels.put(R.string.label_anchor, R.string.label_anchor_bengali);
      odiyaLabels.put(R.string.label_anchor, R.string.label_anchor_odiya);
      
      tamilLabels.put(R.string.label_egg, R.string.label_egg_tamil);
      malayalamLabels.put(R.string.label_egg, R.string.label_egg_malayalam);
      teluguLabels.put(R.string.label_egg, R.string.label_egg_telugu);
      kannadaLabels.put(R.string.label_egg, R.string.label_egg_kannada);
      hindiLabels.put(R.string.label_egg, R.string.label_egg_hindi);
      marathiLabels.put(R.string.label_egg, R.string.label_egg_marathi);
      gujaratiLabels.put(R.string.label_egg, R.string.label_egg_gujarati);
      bengaliLabels.put(R.string.label_egg, R.string.label_egg_bengali);
      odiyaLabels.put(R.string.label_egg, R.string.label_egg_odiya);
      
      tamilLabels.put(R.string.label_plants, R.string.label_plants_tamil);
      malayalamLabels.put(R.string.label_plants, R.string.label_plants_malayalam);
      teluguLabels.put(R.string.label_plants, R.string.label_plants_telugu);
      kannadaLabels.put(R.string.label_plants, R.string.label_plants_kannada);
      hindiLabels.put(R.string.label_plants, R.string.label_plants_hindi);
      marathiLabels.put(R.string.label_plants, R.string.label_plants_marathi);
      gujaratiLabels.put(R.string.label_plants, R.string.label_plants_gujarati);
      bengaliLabels.put(R.string.label_plants, R.string.label_plants_bengali);
      odiyaLabels.put(R.string.label_plants, R.string.label_plants_odiya);
      
      tamilLabels.put(R.string.label_workers, R.string.label_workers_tamil);
      malayalamLabels.put(R.string.label_workers, R.string.label_workers_malayalam);
      teluguLabels.put(R.string.label_workers, R.string.label_workers_telugu);
      kannadaLabels.put(R.string.label_workers, R.string.label_workers_kannada);
      hindiLabels.put(R.string.label_workers, R.string.label_workers_hindi);
      marathiLabels.put(R.string.label_workers, R.string.label_workers_marathi);
      gujaratiLabels.put(R.string.label_workers, R.string.label_workers_gujarati);
      bengaliLabels.put(R.string.label_workers, R.string.label_workers_bengali);
      odiyaLabels.put(R.string.label_workers, R.string.label_workers_odiya);
      
      tamilLabels.put(R.string.label_place, R.string.label_place_tamil);
      malayalamLabels.put(R.string.label_place, R.string.label_place_malayalam);
      teluguLabels.put(R.string.label_place, R.string.label_place_telugu);
      kannadaLabels.put(R.string.label_place, R.string.label_place_kannada);
      hindiLabels.put(R.string.label_place, R.string.label_place_hindi);
      marathiLabels.put(R.string.label_place, R.string.label_place_marathi);
      gujaratiLabels.put(R.string.label_place, R.string.label_place_gujarati);
      bengaliLabels.put(R.string.label_place, R.string.label_place_bengali);
      odiyaLabels.put(R.string.label_place, R.string.label_place_odiya);
      
      tamilLabels.put(R.string.label_house_no, R.string.label_house_no_tamil);
      malayalamLabels.put(R.string.label_house_no, R.string.label_house_no_malayalam);
      teluguLabels.put(R.string.label_house_no, R.string.label_house_no_telugu);
      kannadaLabels.put(R.string.label_house_no, R.string.label_house_no_kannada);
      hindiLabels.put(R.string.label_house_no, R.string.label_house_no_hindi);
      marathiLabels.put(R.string.label_house_no, R.string.label_house_no_marathi);
      gujaratiLabels.put(R.string.label_house_no, R.string.label_house_no_gujarati);
      bengaliLabels.put(R.string.label_house_no, R.string.label_house_no_bengali);
      odiyaLabels.put(R.string.label_house_no, R.string.label_house_no_odiya);
      
      // R.string.label_mattu is a key as spelled; under "tamil" it resolves to
      // R.string.label_mattu_tamil.
      tamilLabels.put(R.string.label_mattu, R.string.label_mattu_tamil);
      malayalamLabels.put(R.string.label_mattu, R.string.label_mattu_malayalam);
      teluguLabels.put(R.string.label_mattu, R.string.label_mattu_telugu);
      kannadaLabels.put(R.string.label_mattu, R.string.label_mattu_kannada);
      hindiLabels.put(R.string.label_mattu, R.string.label_mattu_hindi);
      marathiLabels.put(R.string.label_mattu, R.string.label_mattu_marathi);
      gujaratiLabels.put(R.string.label_mattu, R.string.label_mattu_gujarati);
      bengaliLabels.put(R.string.label_mattu, R.string.label_mattu_bengali);
      odiyaLabels.put(R.string.label_mattu, R.string.label_mattu_odiya);
      
      
      // R.string.label_automatic and R.string.label_manullay, just below, are filled for all nine
      // languages.
      tamilLabels.put(R.string.label_automatic, R.string.label_automatic_tamil);
      malayalamLabels.put(R.string.label_automatic, R.string.label_automatic_malayalam);
      teluguLabels.put(R.string.label_automatic, R.string.label_automatic_telugu);
      kannadaLabels.put(R.string.label_automatic, R.string.label_automatic_kannada);
      hindiLabels.put(R.string.label_automatic, R.string.label_automatic_hindi);
      marathiLabels.put(R.string.label_automatic, R.string.label_automatic_marathi);
      gujaratiLabels.put(R.string.label_automatic, R.string.label_automatic_gujarati);
      bengaliLabels.put(R.string.label_automatic, R.string.label_automatic_bengali);
      odiyaLabels.put(R.string.label_automatic, R.string.label_automatic_odiya);
      
      tamilLabels.put(R.string.label_manullay, R.string.label_manullay_tamil);
      malayalamLabels.put(R.string.label_manullay, R.string.label_manullay_malayalam);
      teluguLabels.put(R.string.label_manullay, R.string.label_manullay_telugu);
      kannadaLabels.put(R.string.label_manullay, R.string.label_manullay_kannada);
      hindiLabels.put(R.string.label_manullay, R.string.label_manullay_hindi);
      marathiLabels.put(R.string.label_manullay, R.string.label_manullay_marathi);
      gujaratiLabels.put(R.string.label_manullay, R.string.label_manullay_gujarati);
      bengaliLabels.put(R.string.label_manullay, R.string.label_manullay_bengali);
      odiyaLabels.put(R.string.label_manullay, R.string.label_manullay_odiya);

      // R.string.label_register_no is a different key from R.string.label_register, though both
      // resolve for every accepted language.
      tamilLabels.put(R.string.label_register_no, R.string.label_register_no_tamil);
      malayalamLabels.put(R.string.label_register_no, R.string.label_register_no_malayalam);
      teluguLabels.put(R.string.label_register_no, R.string.label_register_no_telugu);
      kannadaLabels.put(R.string.label_register_no, R.string.label_register_no_kannada);
      hindiLabels.put(R.string.label_register_no, R.string.label_register_no_hindi);
      marathiLabels.put(R.string.label_register_no, R.string.label_register_no_marathi);
      gujaratiLabels.put(R.string.label_register_no, R.string.label_register_no_gujarati);
      bengaliLabels.put(R.string.label_register_no, R.string.label_register_no_bengali);
      odiyaLabels.put(R.string.label_register_no, R.string.label_register_no_odiya);
      
      tamilLabels.put(R.string.label_boat_no, R.string.label_boat_no_tamil);
      malayalamLabels.put(R.string.label_boat_no, R.string.label_boat_no_malayalam);
      teluguLabels.put(R.string.label_boat_no, R.string.label_boat_no_telugu);
      kannadaLabels.put(R.string.label_boat_no, R.string.label_boat_no_kannada);
      hindiLabels.put(R.string.label_boat_no, R.string.label_boat_no_hindi);
      marathiLabels.put(R.string.label_boat_no, R.string.label_boat_no_marathi);
      gujaratiLabels.put(R.string.label_boat_no, R.string.label_boat_no_gujarati);
      bengaliLabels.put(R.string.label_boat_no, R.string.label_boat_no_bengali);
      odiyaLabels.put(R.string.label_boat_no, R.string.label_boat_no_odiya);
      
      // R.string.label_boat_owner resolves only to its own values, not to those of
      // R.string.label_owner.
      tamilLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_tamil);
      malayalamLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_malayalam);
      teluguLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_telugu);
      kannadaLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_kannada);
      hindiLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_hindi);
      marathiLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_marathi);
      gujaratiLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_gujarati);
      bengaliLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_bengali);
      odiyaLabels.put(R.string.label_boat_owner, R.string.label_boat_owner_odiya);
      
      tamilLabels.put(R.string.label_door_no, R.string.label_door_no_tamil);
      malayalamLabels.put(R.string.label_door_no, R.string.label_door_no_malayalam);
      teluguLabels.put(R.string.label_door_no, R.string.label_door_no_telugu);
      kannadaLabels.put(R.string.label_door_no, R.string.label_door_no_kannada);
      hindiLabels.put(R.string.label_door_no, R.string.label_door_no_hindi);
      marathiLabels.put(R.string.label_door_no, R.string.label_door_no_marathi);
      gujaratiLabels.put(R.string.label_door_no, R.string.label_door_no_gujarati);
      bengaliLabels.put(R.string.label_door_no, R.string.label_door_no_bengali);
      odiyaLabels.put(R.string.label_door_no, R.string.label_door_no_odiya);
      
      tamilLabels.put(R.string.label_village, R.string.label_village_tamil);
      malayalamLabels.put(R.string.label_village, R.string.label_village_malayalam);
      teluguLabels.put(R.string.label_village, R.string.label_village_telugu);
      kannadaLabels.put(R.string.label_village, R.string.label_village_kannada);
      hindiLabels.put(R.string.label_village, R.string.label_village_hindi);
      marathiLabels.put(R.string.label_village, R.string.label_village_marathi);
      gujaratiLabels.put(R.string.label_village, R.string.label_village_gujarati);
      bengaliLabels.put(R.string.label_village, R.string.label_village_bengali);
      odiyaLabels.put(R.string.label_village, R.string.label_village_odiya);
      
      tamilLabels.put(R.string.label_street, R.string.label_street_tamil);
      malayalamLabels.put(R.string.label_street, R.string.label_street_malayalam);
      teluguLabels.put(R.string.label_street, R.string.label_street_telugu);
      kannadaLabels.put(R.string.label_street, R.string.label_street_kannada);
      hindiLabels.put(R.string.label_street, R.string.label_street_hindi);
      marathiLabels.put(R.string.label_street, R.string.label_street_marathi);
      gujaratiLabels.put(R.string.label_street, R.string.label_street_gujarati);
      bengaliLabels.put(R.string.label_street, R.string.label_street_bengali);
      odiyaLabels.put(R.string.label_street, R.string.label_street_odiya);

      // R.string.label_enter_catch and R.string.label_how_many, just below, are filled for all
      // nine languages.
      tamilLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_tamil);
      malayalamLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_malayalam);
      teluguLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_telugu);
      kannadaLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_kannada);
      hindiLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_hindi);
      marathiLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_marathi);
      gujaratiLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_gujarati);
      bengaliLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_bengali);
      odiyaLabels.put(R.string.label_enter_catch, R.string.label_enter_catch_odiya);

      tamilLabels.put(R.string.label_how_many, R.string.label_how_many_tamil);
      malayalamLabels.put(R.string.label_how_many, R.string.label_how_many_malayalam);
      teluguLabels.put(R.string.label_how_many, R.string.label_how_many_telugu);
      kannadaLabels.put(R.string.label_how_many, R.string.label_how_many_kannada);
      hindiLabels.put(R.string.label_how_many, R.string.label_how_many_hindi);
      marathiLabels.put(R.string.label_how_many, R.string.label_how_many_marathi);
      gujaratiLabels.put(R.string.label_how_many, R.string.label_how_many_gujarati);
      bengaliLabels.put(R.string.label_how_many, R.string.label_how_many_bengali);
      odiyaLabels.put(R.string.label_how_many, R.string.label_how_many_odiya);

      tamilLabels.put(R.string.label_compass, R.string.label_compass_tamil);
      malayalamLabels.put(R.string.label_compass, R.string.label_compass_malayalam);
      teluguLabels.put(R.string.label_compass, R.string.label_compass_telugu);
      kannadaLabels.put(R.string.label_compass, R.string.label_compass_kannada);
      hindiLabels.put(R.string.label_compass, R.string.label_compass_hindi);
      marathiLabels.put(R.string.label_compass, R.string.label_compass_marathi);
      gujaratiLabels.put(R.string.label_compass, R.string.label_compass_gujarati);
      bengaliLabels.put(R.string.label_compass, R.string.label_compass_bengali);
      odiyaLabels.put(R.string.label_compass, R.string.label_compass_odiya);

      // R.string.menu_change_password shares the tables with every other key; under "bengali" it
      // gives R.string.menu_change_password_bengali.
      tamilLabels.put(R.string.menu_change_password, R.string.menu_change_password_tamil);
      malayalamLabels.put(R.string.menu_change_password, R.string.menu_change_password_malayalam);
      teluguLabels.put(R.string.menu_change_password, R.string.menu_change_password_telugu);
      kannadaLabels.put(R.string.menu_change_password, R.string.menu_change_password_kannada);
      hindiLabels.put(R.string.menu_change_password, R.string.menu_change_password_hindi);
      marathiLabels.put(R.string.menu_change_password, R.string.menu_change_password_marathi);
      gujaratiLabels.put(R.string.menu_change_password, R.string.menu_change_password_gujarati);
      bengaliLabels.put(R.string.menu_change_password, R.string.menu_change_password_bengali);
      odiyaLabels.put(R.string.menu_change_password, R.string.menu_change_password_odiya);

      tamilLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_tamil);
      malayalamLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_malayalam);
      teluguLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_telugu);
      kannadaLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_kannada);
      hindiLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_hindi);
      marathiLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_marathi);
      gujaratiLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_gujarati);
      bengaliLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_bengali);
      odiyaLabels.put(R.string.label_sell_fish, R.string.label_sell_fish_odiya);

      tamilLabels.put(R.string.label_wave, R.string.label_wave_tamil);
      malayalamLabels.put(R.string.label_wave, R.string.label_wave_malayalam);
      teluguLabels.put(R.string.label_wave, R.string.label_wave_telugu);
      kannadaLabels.put(R.string.label_wave, R.string.label_wave_kannada);
      hindiLabels.put(R.string.label_wave, R.string.label_wave_hindi);
      marathiLabels.put(R.string.label_wave, R.string.label_wave_marathi);
      gujaratiLabels.put(R.string.label_wave, R.string.label_wave_gujarati);
      bengaliLabels.put(R.string.label_wave, R.string.label_wave_bengali);
      odiyaLabels.put(R.string.label_wave, R.string.label_wave_odiya);

      tamilLabels.put(R.string.label_wind, R.string.label_wind_tamil);
      malayalamLabels.put(R.string.label_wind, R.string.label_wind_malayalam);
      teluguLabels.put(R.string.label_wind, R.string.label_wind_telugu);
      kannadaLabels.put(R.string.label_wind, R.string.label_wind_kannada);
      hindiLabels.put(R.string.label_wind, R.string.label_wind_hindi);
      marathiLabels.put(R.string.label_wind, R.string.label_wind_marathi);
      gujaratiLabels.put(R.string.label_wind, R.string.label_wind_gujarati);
      bengaliLabels.put(R.string.label_wind, R.string.label_wind_bengali);
      odiyaLabels.put(R.string.label_wind, R.string.label_wind_odiya);

      // translateForLanguage("telugu", R.string.label_routes) returns
      // R.string.label_routes_telugu.
      tamilLabels.put(R.string.label_routes, R.string.label_routes_tamil);
      malayalamLabels.put(R.string.label_routes, R.string.label_routes_malayalam);
      teluguLabels.put(R.string.label_routes, R.string.label_routes_telugu);
      kannadaLabels.put(R.string.label_routes, R.string.label_routes_kannada);
      hindiLabels.put(R.string.label_routes, R.string.label_routes_hindi);
      marathiLabels.put(R.string.label_routes, R.string.label_routes_marathi);
      gujaratiLabels.put(R.string.label_routes, R.string.label_routes_gujarati);
      bengaliLabels.put(R.string.label_routes, R.string.label_routes_bengali);
      odiyaLabels.put(R.string.label_routes, R.string.label_routes_odiya);

      tamilLabels.put(R.string.label_fuel, R.string.label_fuel_tamil);
      malayalamLabels.put(R.string.label_fuel, R.string.label_fuel_malayalam);
      teluguLabels.put(R.string.label_fuel, R.string.label_fuel_telugu);
      kannadaLabels.put(R.string.label_fuel, R.string.label_fuel_kannada);
      hindiLabels.put(R.string.label_fuel, R.string.label_fuel_hindi);
      marathiLabels.put(R.string.label_fuel, R.string.label_fuel_marathi);
      gujaratiLabels.put(R.string.label_fuel, R.string.label_fuel_gujarati);
      bengaliLabels.put(R.string.label_fuel, R.string.label_fuel_bengali);
      odiyaLabels.put(R.string.label_fuel, R.string.label_fuel_odiya);

      // R.string.label_start and R.string.label_end, just below, are separate keys, each present
      // in all nine tables.
      tamilLabels.put(R.string.label_start, R.string.label_start_tamil);
      malayalamLabels.put(R.string.label_start, R.string.label_start_malayalam);
      teluguLabels.put(R.string.label_start, R.string.label_start_telugu);
      kannadaLabels.put(R.string.label_start, R.string.label_start_kannada);
      hindiLabels.put(R.string.label_start, R.string.label_start_hindi);
      marathiLabels.put(R.string.label_start, R.string.label_start_marathi);
      gujaratiLabels.put(R.string.label_start, R.string.label_start_gujarati);
      bengaliLabels.put(R.string.label_start, R.string.label_start_bengali);
      odiyaLabels.put(R.string.label_start, R.string.label_start_odiya);

      tamilLabels.put(R.string.label_end, R.string.label_end_tamil);
      malayalamLabels.put(R.string.label_end, R.string.label_end_malayalam);
      teluguLabels.put(R.string.label_end, R.string.label_end_telugu);
      kannadaLabels.put(R.string.label_end, R.string.label_end_kannada);
      hindiLabels.put(R.string.label_end, R.string.label_end_hindi);
      marathiLabels.put(R.string.label_end, R.string.label_end_marathi);
      gujaratiLabels.put(R.string.label_end, R.string.label_end_gujarati);
      bengaliLabels.put(R.string.label_end, R.string.label_end_bengali);
      odiyaLabels.put(R.string.label_end, R.string.label_end_odiya);

      tamilLabels.put(R.string.label_fishname, R.string.label_fishname_tamil);
      malayalamLabels.put(R.string.label_fishname, R.string.label_fishname_malayalam);
      teluguLabels.put(R.string.label_fishname, R.string.label_fishname_telugu);
      kannadaLabels.put(R.string.label_fishname, R.string.label_fishname_kannada);
      hindiLabels.put(R.string.label_fishname, R.string.label_fishname_hindi);
      marathiLabels.put(R.string.label_fishname, R.string.label_fishname_marathi);
      gujaratiLabels.put(R.string.label_fishname, R.string.label_fishname_gujarati);
      bengaliLabels.put(R.string.label_fishname, R.string.label_fishname_bengali);
      odiyaLabels.put(R.string.label_fishname, R.string.label_fishname_odiya);

      // R.string.label_stop_q resolves independently of R.string.label_stop, for example to
      // R.string.label_stop_q_kannada under "kannada".
      tamilLabels.put(R.string.label_stop_q, R.string.label_stop_q_tamil);
      malayalamLabels.put(R.string.label_stop_q, R.string.label_stop_q_malayalam);
      teluguLabels.put(R.string.label_stop_q, R.string.label_stop_q_telugu);
      kannadaLabels.put(R.string.label_stop_q, R.string.label_stop_q_kannada);
      hindiLabels.put(R.string.label_stop_q, R.string.label_stop_q_hindi);
      marathiLabels.put(R.string.label_stop_q, R.string.label_stop_q_marathi);
      gujaratiLabels.put(R.string.label_stop_q, R.string.label_stop_q_gujarati);
      bengaliLabels.put(R.string.label_stop_q, R.string.label_stop_q_bengali);
      odiyaLabels.put(R.string.label_stop_q, R.string.label_stop_q_odiya);

      tamilLabels.put(R.string.label_cancel, R.string.label_cancel_tamil);
      malayalamLabels.put(R.string.label_cancel, R.string.label_cancel_malayalam);
      teluguLabels.put(R.string.label_cancel, R.string.label_cancel_telugu);
      kannadaLabels.put(R.string.label_cancel, R.string.label_cancel_kannada);
      hindiLabels.put(R.string.label_cancel, R.string.label_cancel_hindi);
      marathiLabels.put(R.string.label_cancel, R.string.label_cancel_marathi);
      gujaratiLabels.put(R.string.label_cancel, R.string.label_cancel_gujarati);
      bengaliLabels.put(R.string.label_cancel, R.string.label_cancel_bengali);
      odiyaLabels.put(R.string.label_cancel, R.string.label_cancel_odiya);

      // R.string.label_plan_expired is present in every table, so each accepted language name
      // gives its suffixed form.
      tamilLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_tamil);
      malayalamLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_malayalam);
      teluguLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_telugu);
      kannadaLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_kannada);
      hindiLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_hindi);
      marathiLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_marathi);
      gujaratiLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_gujarati);
      bengaliLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_bengali);
      odiyaLabels.put(R.string.label_plan_expired, R.string.label_plan_expired_odiya);

      // R.string.label_nettype and R.string.label_net, just below, are two keys with separate
      // suffixed values.
      tamilLabels.put(R.string.label_nettype, R.string.label_nettype_tamil);
      malayalamLabels.put(R.string.label_nettype, R.string.label_nettype_malayalam);
      teluguLabels.put(R.string.label_nettype, R.string.label_nettype_telugu);
      kannadaLabels.put(R.string.label_nettype, R.string.label_nettype_kannada);
      hindiLabels.put(R.string.label_nettype, R.string.label_nettype_hindi);
      marathiLabels.put(R.string.label_nettype, R.string.label_nettype_marathi);
      gujaratiLabels.put(R.string.label_nettype, R.string.label_nettype_gujarati);
      bengaliLabels.put(R.string.label_nettype, R.string.label_nettype_bengali);
      odiyaLabels.put(R.string.label_nettype, R.string.label_nettype_odiya);

      tamilLabels.put(R.string.label_net, R.string.label_net_tamil);
      malayalamLabels.put(R.string.label_net, R.string.label_net_malayalam);
      teluguLabels.put(R.string.label_net, R.string.label_net_telugu);
      kannadaLabels.put(R.string.label_net, R.string.label_net_kannada);
      hindiLabels.put(R.string.label_net, R.string.label_net_hindi);
      marathiLabels.put(R.string.label_net, R.string.label_net_marathi);
      gujaratiLabels.put(R.string.label_net, R.string.label_net_gujarati);
      bengaliLabels.put(R.string.label_net, R.string.label_net_bengali);
      odiyaLabels.put(R.string.label_net, R.string.label_net_odiya);
      bengaliLabels.put(R.string.label_net, R.string.label_net_bengali);
      odiyaLabels.put(R.string.label_net, R.string.label_net_odiya);

      tamilLabels.put(R.string.label_circle, R.string.label_circle_tamil);
      malayalamLabels.put(R.string.label_circle, R.string.label_circle_malayalam);
      teluguLabels.put(R.string.label_circle, R.string.label_circle_telugu);
      kannadaLabels.put(R.string.label_circle, R.string.label_circle_kannada);
      hindiLabels.put(R.string.label_circle, R.string.label_circle_hindi);
      marathiLabels.put(R.string.label_circle, R.string.label_circle_marathi);
      gujaratiLabels.put(R.string.label_circle, R.string.label_circle_gujarati);
      bengaliLabels.put(R.string.label_circle, R.string.label_circle_bengali);
      odiyaLabels.put(R.string.label_circle, R.string.label_circle_odiya);

      tamilLabels.put(R.string.label_discount, R.string.label_discount_tamil);
      malayalamLabels.put(R.string.label_discount, R.string.label_discount_malayalam);
      teluguLabels.put(R.string.label_discount, R.string.label_discount_telugu);
      kannadaLabels.put(R.string.label_discount, R.string.label_discount_kannada);
      hindiLabels.put(R.string.label_discount, R.string.label_discount_hindi);
      marathiLabels.put(R.string.label_discount, R.string.label_discount_marathi);
      gujaratiLabels.put(R.string.label_discount, R.string.label_discount_gujarati);
      bengaliLabels.put(R.string.label_discount, R.string.label_discount_bengali);
      odiyaLabels.put(R.string.label_discount, R.string.label_discount_odiya);

      // R.string.label_best_time and R.string.label_best_time_sec, just below, are distinct keys,
      // both filled for all nine languages.
      tamilLabels.put(R.string.label_best_time, R.string.label_best_time_tamil);
      malayalamLabels.put(R.string.label_best_time, R.string.label_best_time_malayalam);
      teluguLabels.put(R.string.label_best_time, R.string.label_best_time_telugu);
      kannadaLabels.put(R.string.label_best_time, R.string.label_best_time_kannada);
      hindiLabels.put(R.string.label_best_time, R.string.label_best_time_hindi);
      marathiLabels.put(R.string.label_best_time, R.string.label_best_time_marathi);
      gujaratiLabels.put(R.string.label_best_time, R.string.label_best_time_gujarati);
      bengaliLabels.put(R.string.label_best_time, R.string.label_best_time_bengali);
      odiyaLabels.put(R.string.label_best_time, R.string.label_best_time_odiya);

      tamilLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_tamil);
      malayalamLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_malayalam);
      teluguLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_telugu);
      kannadaLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_kannada);
      hindiLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_hindi);
      marathiLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_marathi);
      gujaratiLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_gujarati);
      bengaliLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_bengali);
      odiyaLabels.put(R.string.label_best_time_sec, R.string.label_best_time_sec_odiya);

      tamilLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_tamil);
      malayalamLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_malayalam);
      teluguLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_telugu);
      kannadaLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_kannada);
      hindiLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_hindi);
      marathiLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_marathi);
      gujaratiLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_gujarati);
      bengaliLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_bengali);
      odiyaLabels.put(R.string.label_fishing_location, R.string.label_fishing_location_odiya);

      // R.string.label_track_size and R.string.label_dir_size, just below, resolve independently;
      // under "hindi" they give their _hindi forms.
      tamilLabels.put(R.string.label_track_size, R.string.label_track_size_tamil);
      malayalamLabels.put(R.string.label_track_size, R.string.label_track_size_malayalam);
      teluguLabels.put(R.string.label_track_size, R.string.label_track_size_telugu);
      kannadaLabels.put(R.string.label_track_size, R.string.label_track_size_kannada);
      hindiLabels.put(R.string.label_track_size, R.string.label_track_size_hindi);
      marathiLabels.put(R.string.label_track_size, R.string.label_track_size_marathi);
      gujaratiLabels.put(R.string.label_track_size, R.string.label_track_size_gujarati);
      bengaliLabels.put(R.string.label_track_size, R.string.label_track_size_bengali);
      odiyaLabels.put(R.string.label_track_size, R.string.label_track_size_odiya);

      tamilLabels.put(R.string.label_dir_size, R.string.label_dir_size_tamil);
      malayalamLabels.put(R.string.label_dir_size, R.string.label_dir_size_malayalam);
      teluguLabels.put(R.string.label_dir_size, R.string.label_dir_size_telugu);
      kannadaLabels.put(R.string.label_dir_size, R.string.label_dir_size_kannada);
      hindiLabels.put(R.string.label_dir_size, R.string.label_dir_size_hindi);
      marathiLabels.put(R.string.label_dir_size, R.string.label_dir_size_marathi);
      gujaratiLabels.put(R.string.label_dir_size, R.string.label_dir_size_gujarati);
      bengaliLabels.put(R.string.label_dir_size, R.string.label_dir_size_bengali);
      odiyaLabels.put(R.string.label_dir_size, R.string.label_dir_size_odiya);

      // R.string.label_yesterday, R.string.label_today and R.string.label_tomarrow are keys as
      // spelled, each filled for all nine languages.
      tamilLabels.put(R.string.label_yesterday, R.string.label_yesterday_tamil);
      malayalamLabels.put(R.string.label_yesterday, R.string.label_yesterday_malayalam);
      teluguLabels.put(R.string.label_yesterday, R.string.label_yesterday_telugu);
      kannadaLabels.put(R.string.label_yesterday, R.string.label_yesterday_kannada);
      hindiLabels.put(R.string.label_yesterday, R.string.label_yesterday_hindi);
      marathiLabels.put(R.string.label_yesterday, R.string.label_yesterday_marathi);
      gujaratiLabels.put(R.string.label_yesterday, R.string.label_yesterday_gujarati);
      bengaliLabels.put(R.string.label_yesterday, R.string.label_yesterday_bengali);
      odiyaLabels.put(R.string.label_yesterday, R.string.label_yesterday_odiya);

      tamilLabels.put(R.string.label_today, R.string.label_today_tamil);
      malayalamLabels.put(R.string.label_today, R.string.label_today_malayalam);
      teluguLabels.put(R.string.label_today, R.string.label_today_telugu);
      kannadaLabels.put(R.string.label_today, R.string.label_today_kannada);
      hindiLabels.put(R.string.label_today, R.string.label_today_hindi);
      marathiLabels.put(R.string.label_today, R.string.label_today_marathi);
      gujaratiLabels.put(R.string.label_today, R.string.label_today_gujarati);
      bengaliLabels.put(R.string.label_today, R.string.label_today_bengali);
      odiyaLabels.put(R.string.label_today, R.string.label_today_odiya);

      tamilLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_tamil);
      malayalamLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_malayalam);
      teluguLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_telugu);
      kannadaLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_kannada);
      hindiLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_hindi);
      marathiLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_marathi);
      gujaratiLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_gujarati);
      bengaliLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_bengali);
      odiyaLabels.put(R.string.label_tomarrow, R.string.label_tomarrow_odiya);

      tamilLabels.put(R.string.label_fishtime, R.string.label_fishtime_tamil);
      malayalamLabels.put(R.string.label_fishtime, R.string.label_fishtime_malayalam);
      teluguLabels.put(R.string.label_fishtime, R.string.label_fishtime_telugu);
      kannadaLabels.put(R.string.label_fishtime, R.string.label_fishtime_kannada);
      hindiLabels.put(R.string.label_fishtime, R.string.label_fishtime_hindi);
      marathiLabels.put(R.string.label_fishtime, R.string.label_fishtime_marathi);
      gujaratiLabels.put(R.string.label_fishtime, R.string.label_fishtime_gujarati);
      bengaliLabels.put(R.string.label_fishtime, R.string.label_fishtime_bengali);
      odiyaLabels.put(R.string.label_fishtime, R.string.label_fishtime_odiya);

      tamilLabels.put(R.string.label_near, R.string.label_near_tamil);
      malayalamLabels.put(R.string.label_near, R.string.label_near_malayalam);
      teluguLabels.put(R.string.label_near, R.string.label_near_telugu);
      kannadaLabels.put(R.string.label_near, R.string.label_near_kannada);
      hindiLabels.put(R.string.label_near, R.string.label_near_hindi);
      marathiLabels.put(R.string.label_near, R.string.label_near_marathi);
      gujaratiLabels.put(R.string.label_near, R.string.label_near_gujarati);
      bengaliLabels.put(R.string.label_near, R.string.label_near_bengali);
      odiyaLabels.put(R.string.label_near, R.string.label_near_odiya);

      // R.string.label_camera is the last key filled for all nine languages. After it, only
      // tamilLabels gets entries.
      tamilLabels.put(R.string.label_camera, R.string.label_camera_tamil);
      malayalamLabels.put(R.string.label_camera, R.string.label_camera_malayalam);
      teluguLabels.put(R.string.label_camera, R.string.label_camera_telugu);
      kannadaLabels.put(R.string.label_camera, R.string.label_camera_kannada);
      hindiLabels.put(R.string.label_camera, R.string.label_camera_hindi);
      marathiLabels.put(R.string.label_camera, R.string.label_camera_marathi);
      gujaratiLabels.put(R.string.label_camera, R.string.label_camera_gujarati);
      bengaliLabels.put(R.string.label_camera, R.string.label_camera_bengali);
      odiyaLabels.put(R.string.label_camera, R.string.label_camera_odiya);


      // The twenty-four puts from here to the end of the block fill tamilLabels only. For these
      // keys, every language other than "tamil" gets the passed constant back unchanged.
      tamilLabels.put(R.string.label_select_langauge,R.string.label_select_langauge_tamil);
      tamilLabels.put(R.string.label_select_option, R.string.label_select_option_tamil);
      tamilLabels.put(R.string.label_fill_login, R.string.label_fill_login_tamil);
      tamilLabels.put(R.string.label_patient_no, R.string.label_patient_no_tamil);
      tamilLabels.put(R.string.label_submit, R.string.label_submit_tamil);
      tamilLabels.put(R.string.label_check_no, R.string.label_check_no_tamil);
      tamilLabels.put(R.string.label_welcome, R.string.label_welcome_tamil);
      tamilLabels.put(R.string.label_name, R.string.label_name_tamil);
      tamilLabels.put(R.string.label_age, R.string.label_age_tamil);
      tamilLabels.put(R.string.label_mobile, R.string.label_mobile_tamil);
      tamilLabels.put(R.string.label_location, R.string.label_location_tamil);
      tamilLabels.put(R.string.label_percentage, R.string.label_percentage_tamil);
      tamilLabels.put(R.string.label_poor, R.string.label_poor_tamil);
      tamilLabels.put(R.string.label_satisfactory, R.string.label_satisfactory_tamil);
      tamilLabels.put(R.string.label_average, R.string.label_average_tamil);
      tamilLabels.put(R.string.label_excellent, R.string.label_excellent_tamil);
      tamilLabels.put(R.string.label_notification, R.string.label_notification_tamil);
      tamilLabels.put(R.string.label_thank_you, R.string.label_thank_you_tamil);
      tamilLabels.put(R.string.label_submit_message, R.string.label_submit_message_tamil);
      tamilLabels.put(R.string.label_your_name, R.string.label_your_name_tamil);
      tamilLabels.put(R.string.label_mobile_no, R.string.label_mobile_no_tamil);
      tamilLabels.put(R.string.label_back, R.string.label_back);
      tamilLabels.put(R.string.label_enter_valid_phone, R.string.label_enter_valid_phone_tamil);
      tamilLabels.put(R.string.label_Email, R.string.label_Email_tamil);


      
    }
    // Every call returns the same object once instance is set. Only the first call, or a call
    // after instance is reset to null, also fills the tables.
    return instance;
  }
  
  
  // Unknown, empty or english language names keep the given resource id.
  public final int translateForLanguage(String language, int value){
    // "english".equals(language) is false for null, so the null check that follows is reached
    // without an exception. Because that check comes before language.trim(), trim never runs on
    // null. After trimming, a string of only spaces has length zero and counts as empty.
    if ("english".equals(language) || language ==null || language.trim().length()==0){
      return value;
    } else if ("tamil".equals(language)){
      // Only the exact lowercase string reaches a table. "tamil" matches here, while "Tamil" and
      // "tamil " do not.
      return translateWithMap(value, tamilLabels);
    } else if ("malayalam".equals(language)){
      return translateWithMap(value, malayalamLabels);
    } else if ("telugu".equals(language)){
      return translateWithMap(value, teluguLabels);
    } else if ("kannada".equals(language)){
      return translateWithMap(value, kannadaLabels);
    } else if ("hindi".equals(language)){
      return translateWithMap(value, hindiLabels);
    } else if ("marathi".equals(language)){
      return translateWithMap(value, marathiLabels);
    } else if ("gujarati".equals(language)){
      return translateWithMap(value, gujaratiLabels);
    } else if ("gujarati".equals(language)){
      return translateWithMap(value, gujaratiLabels);
    } else if ("bengali".equals(language)){
    	// Keys from the seven-language blocks and the tamil-only run are absent from
    	// bengaliLabels, so for them this branch returns the input.
    	return translateWithMap(value, bengaliLabels);
     } else if ("odiya".equals(language)){
         return translateWithMap(value, odiyaLabels);
      } else {
      // Reached by names such as "Tamil", " tamil" or "odia". These examples show that matching is
      // by exact spelling and case, with no trimming.
      return value;
    }
  }
  
  /**
   * Looks up value in the given table and returns the stored constant, or value itself when there
   * is no such key. For example, with tamilLabels and R.string.label_next it returns
   * R.string.label_next_tamil. A null table throws NullPointerException from containsKey.
   */
  public final int translateWithMap(int value, HashMap<Integer,Integer> map){
    // containsKey is tested first, so get runs only for a present key. Each value put in
    // getInstance is a constant, so the unboxing below does not meet null for those entries.
    if (map.containsKey(value)){
      return map.get(value);
    } else {
      return value;
    }
  }
  
  /**
   * Reads the language name from FishTrackerApplication.getLanguage() on every call, so a change
   * there takes effect on the next lookup with nothing cached here. A null or blank name returns
   * value unchanged.
   */
  public int translateToCurrentLanguage(int value){
    String language = FishTrackerApplication.getLanguage();
    return translateForLanguage(language, value);
  }
  
  /**
   * Has the same body as translateToCurrentLanguage, so both methods give the same result for the
   * same value and the same getLanguage() result.
   */
  public int translateForCurrentUser(int value){
    String language = FishTrackerApplication.getLanguage();
    return translateForLanguage(language, value);
  }
}
