package app.ui;

/** Steps shared by the role menu and shop tests. */
final class Menus {
  static void press(Phone phone, String... names) throws Exception {
    for (String name : names) {
      phone.key(name);
    }
  }

  /** From the start of the field up to the elder, his talk played and closed. */
  static void talkToElder(Phone phone) throws Exception {
    FieldWalkTest.hold(phone, android.view.KeyEvent.KEYCODE_DPAD_UP, 40);
    press(phone, "FIRE");
    phone.until(() -> GameEngine.getActor(14).animIndex < 0, 40);
    press(phone, "FIRE");
  }

  /** The field into the role menu, down to tab n, confirmed. */
  static void openTab(Phone phone, int n) throws Exception {
    press(phone, "0");
    for (int i = 0; i < n; i++) {
      press(phone, "DOWN");
    }
    press(phone, "FIRE");
  }
}
