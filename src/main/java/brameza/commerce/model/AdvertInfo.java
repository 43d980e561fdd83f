package brameza.commerce.model;

/**
 * One advert shown in the start-up dialog; the fields carry the school server's upper-case keys.
 */
public class AdvertInfo {
	public int ID;
	public String NAME;
	public String PATH;
	public String DESCRIBE;
	public int CATEGORY;
	public int STATE;
	public int ORDERNO;
	public String PARAM1;
	public long PARAM2;
	public String PARAM3;
}
