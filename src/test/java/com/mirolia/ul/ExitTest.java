/*
 * Tests the exit dialogs by opening them through the SDK and pressing the negative button, then
 * checking which messages reach Lua. clickLatestDialog asserts that the newest dialog is showing
 * before it clicks, then drains the main looper.
 */
package com.mirolia.ul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** 退出：UL 确认框、移动基地退出框、电信退出框；确认退出会结束进程，这里只走返回与取消 */
public class ExitTest extends AppHarness {
	static void clickLatestDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void ulExitDialogBackKeepsPlaying() {
		launch("460031234567890");
		CommonBaseThirdSdk.showGameResult(0);
		idle();
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the UL dialog still sends gameExit, with code 0.
		assertEquals(0, lua(CommonBaseSdk.Lua_Cmd_GameExit).get(0).get("code").asInt());
	}

	@Test
	public void chinaMobileExitCancelResumesSound() {
		launch("460001234567890");
		assertEquals(CommonTool.CardType_YD, CommonTool.cardType);
		CommonTool.sdkId = CommonTool.YD_AND;
		// With a 46000 IMSI and sdkId set to YD_AND, this dialog's cancel sends resumeSound once
		// and no gameExit.
		CommonBaseThirdSdk.showGameResult(1);
		idle();
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, lua(CommonBaseSdk.Lua_Cmd_ResumeSound).size());
		assertEquals(0, lua(CommonBaseSdk.Lua_Cmd_GameExit).size());
	}

	@Test
	public void egameExitCancelStaysInGame() {
		launch("460031234567890");
		// Reached through LuaCallJava, as Lua would call it; cancelling sends no gameExit and
		// leaves the activity running.
		call("V2_exitGame", "{}");
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, lua(CommonBaseSdk.Lua_Cmd_GameExit).size());
		assertFalse(activity.isFinishing());
	}
}
