package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import game2.main.Emulator;

/** The bag and the character tabs, opened from the HUD as a player opens them. */
public class ItemsTest {

	/** A health potion (kind 1) of id 3 in the bag, serial 5. */
	private static Potion potionInBag() throws Exception {
		// Runs one frame so the player packet that follows is handled by a game already on the
		// world.
		Emulator.game().update();
		TickManager.getInstance().onPacket(Wire.player(77, "Tí", 1));
		GameCanvas.instance.update();
		Potion potion = new Potion((byte) 4, (short) 3, (short) 5);
		potion.create((short) 0, "Bình máu", (short) 0, "", "", (byte) 1, 0, (short) 99, 0, (short) -1);
		// The bag is emptied so this potion is its only item, which is what a refresh with focus
		// area 0 then picks.
		GameCanvas.bagMenu.items.clear();
		GameCanvas.bagMenu.items.add(potion);
		// Cleared so that a binding made by an earlier test does not carry into this one.
		Config.hpPotionSlot = null;
		return potion;
	}

	/** The window's screen, where the info tab lays the worn pieces and the stats side by side. */
	@BeforeClass
	public static void windowSize() {
		Emulator.start(360, 640);
	}

	/** Back to the world, as closing the tabs does, for the tests that follow. */
	@After
	public void backToTheWorld() {
		// The sub menus are static, so any left here would be counted by the next test.
		ItemMenu.subMenus.clear();
		GameScreen2.setState((byte) 0);
		GameCanvas.world.onEnter();
	}

	@Test
	public void theMenuButtonOpensTheBagWhereAPickedItemOffersItsActions() throws Exception {
		Potion potion = potionInBag();
		Effects.hud.onRelease(4, 0);
		assertSame(GameCanvas.mainState, GameCanvas.currentScreen);
		assertEquals(0, GameCanvas.mainState.selectedIndex);

		GameScreen2.setState((byte) 1);
		GameCanvas.bagMenu.focusArea = 0;
		GameCanvas.bagMenu.refresh(false);
		assertSame(potion, GameCanvas.bagMenu.selectedItem);
		assertTrue(GameCanvas.bagMenu.getItemList().size() > 0);
	}

	@Test
	public void aPotionSetToAutoUseFromTheBagIsBoundAndBadged() throws Exception {
		Potion potion = potionInBag();
		GameCanvas.bagMenu.selectedItem = potion;
		GameCanvas.bagMenu.onRelease(7, 0);
		assertSame(potion, Config.hpPotionSlot);
		assertTrue(potion.showBadge);
	}

	@Test
	public void aBoundHealthPotionIsUsedOnlyOnceHpFallsBelowThirtyPercent() throws Exception {
		Potion potion = potionInBag();
		potion.quantity = 3;
		GameCanvas.bagMenu.selectedItem = potion;
		GameCanvas.bagMenu.onRelease(7, 0);
		// Disconnected and emptied first, so the queue holds only what this test sends.
		ServerConnection.getInstance().disconnect();
		ObjectList requests = ServerConnection.getQueue(ServerConnection.getInstance()).items;
		requests.removeAllElements();
		Effects.player.maxHp = 120;
		// 40 of 120 is about 33%, above the 30% line, so no request is expected yet.
		Effects.player.hp = 40;
		Effects.player.update();
		assertEquals(0, requests.size());
		// 30 of 120 is 25%, below the line, so this update uses the potion.
		Effects.player.hp = 30;
		GameCanvas.frameTimeMillis = System.currentTimeMillis();
		Effects.player.update();
		// the bag's use of serial 5 (GAME request 2)
		assertEquals(1, requests.size());
		assertArrayEquals(new byte[] {2, 3, 0, 1, 0, 5}, ((Packet) requests.get(0)).getPayload());
		// the use's cooldown ends, for the tests that follow
		CharData.forId(3).value = 0;
	}

	@Test
	public void aPotionsActionsAreLabelledWithWhatTheyDo() throws Exception {
		potionInBag();
		GameScreen2.setState((byte) 1);
		GameCanvas.bagMenu.focusArea = 0;
		GameCanvas.bagMenu.refresh(false);
		assertEquals("6 Sử dụng, 7 Tự dùng: bật, 9 Gán phím, 11 Cất vào, 13 Mở", actions());
		// beside the NPC shop (layout 2) its one action sells it
		GameCanvas.bagMenu.layout = 2;
		assertEquals("2 Bán", actions());
		GameCanvas.bagMenu.layout = 0;
	}

	/** The picked item's action buttons: each one's action and label. */
	private static String actions() {
		ObjectList buttons = GameCanvas.bagMenu.getItemList();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < buttons.size(); i++) {
			Button button = (Button) buttons.get(i);
			// Each button reads as "id label", comma-separated, e.g. "2 Bán".
			text.append(i == 0 ? "" : ", ").append(button.id).append(' ').append(button.label);
		}
		return text.toString();
	}

	@Test
	public void theInfoTabDrawsTheStatsWithTheServersAttributeTable() throws Exception {
		potionInBag();
		Wire table = new Wire();
		table.out.writeByte(2);
		// The attribute table goes in as a DATA_BLOCK before the stats, so the info tab has
		// captions for them.
		table.out.write(stub.Tables.table(2));
		TickManager.getInstance().onPacket(table.packet(TickManager.DATA_BLOCK));
		Wire stats = new Wire();
		stats.out.writeByte(1);
		stats.out.writeByte(0);
		stats.out.writeShort(250);
		stats.out.writeShort(0);
		stats.out.writeShort(0);
		TickManager.getInstance().onPacket(stats.packet(TickManager.INVENTORY_BONUS));
		GameCanvas.instance.update();
		Effects.hud.onRelease(5, 0);
		assertSame(GameCanvas.inventoryScreen, GameCanvas.mainState.entries.get(GameCanvas.mainState.selectedIndex));
		// the stats, and the captions of the four resistances (attributes 15 to 18) beside the worn pieces
		Canvas2 canvas = new Canvas2();
		canvas.graphics = javax.microedition.lcdui.Image.createImage(360, 640).getGraphics();
		// No assertion follows; the test passes if drawing with the table and the stats throws
		// nothing.
		GameCanvas.inventoryScreen.draw(canvas);
	}

	@Test
	public void theServersBonusesAreTheStatsTheInfoTabLists() throws Exception {
		potionInBag();
		Wire wire = new Wire();
		wire.out.writeByte(1);
		wire.out.writeByte(0);
		wire.out.writeShort(250);
		wire.out.writeShort(0);
		wire.out.writeShort(0);
		TickManager.getInstance().onPacket(wire.packet(TickManager.INVENTORY_BONUS));
		GameCanvas.instance.update();
		assertEquals(1, Mob.addedEntities.size());
		// 250 is the value written into the INVENTORY_BONUS packet above.
		assertEquals(250, ((Bonus) Mob.addedEntities.get(0)).value);
	}

	@Test
	public void theNoticeOfAnItemThatCannotBeWornOffersTheWearRequestAndIsShownOverTheTabs() throws Exception {
		Potion potion = potionInBag();
		ItemMenu.subMenus.clear();
		potion.hidden = false;
		GameCanvas.bagMenu.selectedItem = potion;
		GameCanvas.bagMenu.onRelease(3, 0);
		assertEquals(1, ItemMenu.subMenus.size());
		ItemMenu bar = (ItemMenu) ItemMenu.subMenus.get(0);
		// The notice bar's first button is the wear request, id 8.
		assertEquals(8, ((Button) bar.items.get(0)).id);
		((Button) bar.items.get(0)).press();
		// One frame after the press is enough for the bar to leave the list.
		GameCanvas.mainState.update();
		assertEquals(0, ItemMenu.subMenus.size());
	}
}
