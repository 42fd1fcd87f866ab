/*
 * Immutable description of one playlist source: its id, display name, PlaylistType, url, optional
 * credentials and EPG url, and last refresh time. The static copy derives a playlist under a new
 * id while selectively keeping the old EPG url and refresh time. equals, hashCode and toString
 * cover all eight fields.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;
import util.HashCodes;

public final class Playlist {
  public final long playlistId;

  public final String name;

  public final PlaylistType type;

  public final String url;

  public final String username;

  public final String password;

  public final String epgUrl;

  public final long lastRefreshed;

  public Playlist(
      long playlistId,
      String name,
      PlaylistType type,
      String url,
      String username,
      String password,
      String epgUrl,
      long lastRefreshed) {
    // name, type and url are required; username, password and epgUrl may be null, and
    // lastRefreshed has no range check.
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(type, "type");
    Intrinsics.checkNotNullParameter(url, "url");
    this.playlistId = playlistId;
    this.name = name;
    this.type = type;
    this.url = url;
    this.username = username;
    this.password = password;
    this.epgUrl = epgUrl;
    this.lastRefreshed = lastRefreshed;
  }

  /**
   * Copies the playlist under a new id. Bit 0x40 of mask keeps the old epg url, bit 0x80 keeps the
   * old refresh time; otherwise the given epg url and 0 are used.
   */
  public static Playlist copy(Playlist playlist, long playlistId, String epgUrl, int mask) {
    // Worked masks: 0xC0 keeps both old values; 0x40 keeps the old epg url but resets
    // lastRefreshed to 0; 0 uses the epgUrl argument, which may be null, with lastRefreshed 0.
    // Other mask bits are ignored.
    String name = playlist.name;
    PlaylistType type = playlist.type;
    String url = playlist.url;
    String username = playlist.username;
    String password = playlist.password;
    String newEpgUrl = (mask & 0x40) != 0 ? playlist.epgUrl : epgUrl;
    long lastRefreshed = (mask & 0x80) != 0 ? playlist.lastRefreshed : 0L;
    // These checks apply to values read from the source playlist, and the constructor call below
    // checks them once more.
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(type, "type");
    Intrinsics.checkNotNullParameter(url, "url");
    return new Playlist(playlistId, name, type, url, username, password, newEpgUrl, lastRefreshed);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Playlist)) {
      return false;
    }
    Playlist playlist = (Playlist) obj;
    if (this.playlistId != playlist.playlistId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.name, playlist.name)) {
      return false;
    }
    if (this.type != playlist.type) {
      return false;
    }
    if (!Intrinsics.areEqual(this.url, playlist.url)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.username, playlist.username)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.password, playlist.password)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.epgUrl, playlist.epgUrl)) {
      return false;
    }
    return this.lastRefreshed == playlist.lastRefreshed;
  }

  @Override
  public int hashCode() {
    int hashCode = (int) (this.playlistId ^ (this.playlistId >>> 32)) * 31;
    int hashToName = HashCodes.combine(hashCode, 31, this.name);
    // type contributes its enum hashCode, which is identity-based, so playlist hashes are stable
    // within one run but not across runs.
    int hashToUrl = HashCodes.combine((this.type.hashCode() + hashToName) * 31, 31, this.url);
    String username = this.username;
    // The three nullable strings contribute 0 when null; lastRefreshed is folded by xoring its
    // 32-bit halves and added last.
    int hashToUsername = (hashToUrl + (username == null ? 0 : username.hashCode())) * 31;
    String password = this.password;
    int hashToPassword = (hashToUsername + (password == null ? 0 : password.hashCode())) * 31;
    String epgUrl = this.epgUrl;
    return ((hashToPassword + (epgUrl != null ? epgUrl.hashCode() : 0)) * 31)
        + (int) (this.lastRefreshed ^ (this.lastRefreshed >>> 32));
  }

  @Override
  public String toString() {
    return "Playlist(id="
        + this.playlistId
        + ", name="
        + this.name
        + ", type="
        + this.type
        + ", url="
        + this.url
        + ", username="
        + this.username
        + ", password="
        + this.password
        + ", epgUrl="
        + this.epgUrl
        + ", lastRefreshed="
        + this.lastRefreshed
        + ")";
  }
}
