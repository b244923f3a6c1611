package engine;

/**
 * One layer of the screen. GameCanvas draws its layers in list order; a layer shows its view
 * object (an EasyImage at its position, a Map or a Menu), or the current map or menu when it is
 * named StandartMap or StandartMenu.
 */
public class DisplayLayer {
	private String name="";
	private boolean viewable=true;
	private float transparency=1f;
	private Object viewObject=null;
	private int posX=0;
	private int posY=0;

	public DisplayLayer(String name) {
		this.name=name;
	}

	public String getName() {
		return name;
	}

	public boolean isViewable() {
		return viewable;
	}

	public void setViewable(boolean viewable) {
		this.viewable=viewable;
	}

	/**
	 * the alpha of the layer, 1f is opaque and 0f invisible
	 */
	public float getTransparency() {
		return transparency;
	}

	public void setTransparency(float transparency) {
		this.transparency=transparency;
	}

	public Object getViewObject() {
		return viewObject;
	}

	public void setViewObject(Object viewObject) {
		this.viewObject=viewObject;
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX=posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY=posY;
	}
}
