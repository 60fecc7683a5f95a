package app.ui;

/** Steps shared by the role menu and shop tests. */
final class Menus {
  static void press(Phone phone, String... names) throws Exception {
    for (String name : names) {
      phone.key(name);
    }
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
