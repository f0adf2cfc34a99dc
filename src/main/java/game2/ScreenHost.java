package game2;

/**
 * A screen GameCanvas creates with the others when it starts (the other copies name it ShopScreen
 * and ServerScreen) and drops in clears. Only the HUD opens it (BattleScreen2, action 3), on its
 * first page; it is a GameScreen2 so it can stand where GameCanvas keeps its screens.
 */
public final class ScreenHost extends GameScreen2 {

	/** The page it shows; the HUD opens it on the first (BattleScreen2, action 3). */
	public int page;
}
