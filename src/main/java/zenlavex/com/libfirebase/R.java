package zenlavex.com.libfirebase;

public final class R
{
  public static final class string
  {
    public static final int common_google_play_services_unknown_issue = 2131099675;
  }

  public static final class integer
  {
    public static final int google_play_services_version = 2131492867;
  }
}
