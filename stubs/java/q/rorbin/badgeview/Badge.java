/* Stand-in for BadgeView's Badge interface (see q.rorbin.badgeview.QBadgeView). */
package q.rorbin.badgeview;

import android.view.View;

/**
 * Declares only some of the real interface's calls; the real one also has setBadgeNumber and more.
 */
public interface Badge {
    Badge bindTarget(View view);

    Badge setBadgeText(String text);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);
}
