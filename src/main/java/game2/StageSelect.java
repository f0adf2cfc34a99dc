package game2;

/**
 * A screen GameCanvas creates with the others when it starts (the other copies name it Tutorial and
 * LoginScreen) and drops in clears. Nothing in the game hands it anything or calls it, so it has no
 * members of its own; it is a GameScreen2 so it can stand where GameCanvas keeps its screens.
 */
public final class StageSelect extends GameScreen2 {
}
