package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base de tudo o que é desenhado: posição relativa ao pai, tamanho, pixel de referência (âncora),
 * visibilidade, transformação e a área de corte do usuário. Durante o desenho, a translação
 * acumulada dos pais fica em position (estática) e o corte efetivo no topo de clipRects.
 */
public abstract class Banner {

	/** Translação acumulada durante o desenho: a origem absoluta de quem está sendo desenhado. */
	protected static final Point position = new Point();

	/** Pilha de cortes; a entrada clipIndex é o corte efetivo atual, em coordenadas de tela. */
	protected static final Rect[] clipRects = new Rect[64];
	protected static int clipIndex;

	/** Desenha através de lcdui.game.Sprite? Deve ser definido antes de criar qualquer sprite. */
	public static boolean spritesEnabled;

	static {
		for (int i = 0; i < clipRects.length; ++i) {
			clipRects[i] = new Rect(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
		}
	}

	/** Posição (canto superior esquerdo) relativa ao pai. Sempre o mesmo objeto. */
	protected final Point location = new Point();
	protected final Point size = new Point();
	protected final Point referencePixel = new Point();
	protected boolean visible = true;
	/** Limita o desenho ao próprio retângulo. */
	protected boolean clipped = true;
	/** Código TRANS_* do lcdui correspondente a orientation. */
	protected int transform;
	/** Bits 1 e 2: espelhamentos; bits 4, 8 e 16: rotações. 0 desenha sem transformação. */
	protected int orientation;
	/** Corte do usuário, em coordenadas de tela. */
	protected Rect viewport = new Rect(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	protected int id;

	public int getWidth() {
		return size.x;
	}

	public int getHeight() {
		return size.y;
	}

	public final Point getSize() {
		return size;
	}

	/** Todas as mudanças de tamanho passam por layout, que as subclasses redefinem. */
	public void setSize(int width, int height) {
		layout(width, height);
	}

	public final void setSize(Point size) {
		setSize(size.x, size.y);
	}

	public void layout(int width, int height) {
		size.setXY(width, height);
	}

	public final int getX() {
		return location.x;
	}

	public final int getY() {
		return location.y;
	}

	public final Point getPosition() {
		return location;
	}

	public void setPosition(int x, int y) {
		location.setXY(x, y);
	}

	public final void setPosition(Point p) {
		setPosition(p.x, p.y);
	}

	public final void setLocation(int x, int y) {
		setPosition(x, y);
	}

	public final void moveTo(int x, int y) {
		setPosition(x, y);
	}

	public final void translate(int dx, int dy) {
		setPosition(location.x + dx, location.y + dy);
	}

	public final Point getCenterPoint() {
		return new Point(location.x + (size.x >> 1), location.y + (size.y >> 1));
	}

	public final void setBounds(Rect r) {
		setPosition(r.x, r.y);
		setSize(r.width, r.height);
	}

	/** Retângulo absoluto na tela durante o desenho. */
	public final Rect getBounds() {
		return new Rect(position.x, position.y, size.x, size.y);
	}

	/**
	 * Define o pixel de referência a partir dos flags de âncora do Graphics e do tamanho atual.
	 */
	public void setAnchor(int anchor) {
		final int x = (anchor & Graphics.HCENTER) != 0 ? size.x >> 1 : (anchor & Graphics.RIGHT) != 0 ? size.x : 0;
		final int y = (anchor & Graphics.VCENTER) != 0 ? size.y >> 1 : (anchor & Graphics.BOTTOM) != 0 ? size.y : 0;
		setReferencePixel(x, y);
	}

	public final void setAlignment(int anchor) {
		setAnchor(anchor);
	}

	public void setReferencePixel(int x, int y) {
		referencePixel.setXY(x, y);
	}

	/** Posiciona de forma que o pixel de referência fique em (x, y). */
	public final void setAnchor(int x, int y) {
		setPosition(x - referencePixel.x, y - referencePixel.y);
	}

	public final void setAnchorPosition(int x, int y) {
		setAnchor(x, y);
	}

	public final void placeAt(int x, int y) {
		setAnchor(x, y);
	}

	public final Point getPivot() {
		return location.addPoint(referencePixel);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public Rect getClip() {
		return viewport;
	}

	/** null volta ao corte padrão, sem limite. */
	public void setClip(Rect clip) {
		viewport = clip != null ? clip : new Rect(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}

	public final Rect getRect() {
		return getClip();
	}

	public final void setRect(Rect clip) {
		setClip(clip);
	}

	public final Rect getViewport() {
		return getClip();
	}

	public final void setViewport(Rect clip) {
		setClip(clip);
	}

	/** @param x, y Coordenadas do pai. */
	public boolean containsPoint(int x, int y) {
		return x >= location.x && y >= location.y && x < location.x + size.x && y < location.y + size.y;
	}

	/** Alterna os bits de espelhamento indicados. */
	public boolean setTransform(int transform) {
		orientation = orientation & 0x1c | (orientation ^ transform) & 0x3;
		updateClip();
		return true;
	}

	public final int getTransform() {
		return transform;
	}

	public boolean setOrientation(int orientation) {
		this.orientation = this.orientation & 0x3 | orientation & 0x1c;
		updateClip();
		return true;
	}

	/** Recalcula o código TRANS_* a partir de orientation. */
	protected final void updateClip() {
		final int mirror = orientation & 0x3;
		switch (orientation & 0x1c) {
			case 4:
				transform = ROTATIONS[mirror];
				break;
			case 8:
				transform = mirror ^ 0x3;
				break;
			case 16:
				transform = ROTATIONS[mirror ^ 0x3];
				break;
			default:
				transform = mirror;
		}
	}

	/** ROT90 combinado com cada espelhamento (nenhum, vertical, horizontal, ambos). */
	private static final int[] ROTATIONS = { 5, 4, 7, 6 };

	/** @return A posição relativa somada a p. */
	protected final Point orient(Point p) {
		return location.addPoint(p);
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	/**
	 * Translada pela posição relativa e, se houver corte, limita-o ao próprio retângulo e ao corte
	 * do usuário antes de chamar paint.
	 */
	public void draw(Graphics g) {
		if (visible) {
			position.translatePoint(location);
			if (clipped) {
				beginClip(g);
				final Rect clip = clipRects[clipIndex];
				clip.intersectWith(position.x, position.y, size.x, size.y);
				clip.intersectWith(viewport.x, viewport.y, viewport.width, viewport.height);
				if (clip.width > 0 && clip.height > 0) {
					g.setClip(clip.x, clip.y, clip.width, clip.height);
					paint(g);
				}
				endClip(g);
			} else {
				paint(g);
			}
			position.subtractPoint(location);
		}
	}

	protected void paint(Graphics g) {
		drawContent(g);
	}

	protected void drawContent(Graphics g) {
	}

	/** Empilha o corte atual do Graphics. */
	protected final void beginClip(Graphics g) {
		clipRects[++clipIndex].setBounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	/** Desempilha e devolve ao Graphics o corte anterior. */
	protected final void endClip(Graphics g) {
		final Rect clip = clipRects[--clipIndex];
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}
}
