package zenlavex.com.libchartboost;

public final class R
{
  public static final class layout
  {
    public static final int custom_dialog_ads = 2130968602;
  }

  public static final class id
  {
    public static final int btnCloseAds = 2131427421;
    public static final int layout_root = 2131427420;
  }

  public static final class drawable
  {
    public static final int btn_close = 2130837589;
  }
}
