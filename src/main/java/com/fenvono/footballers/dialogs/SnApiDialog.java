/*
 * Sharing dialog that offers Facebook, VK, Twitter and Instagram buttons and pays a one-time coin
 * bonus per network after a successful share. The constructor enables the social plugin, prepares
 * a SocAPIHelper with a default link and message, starts loading its data, builds the view and
 * then loads Config so the bonus badges can be redrawn. A tap goes through socShare, which maps
 * the button id to a SocType and a bonus preference key, builds the post and hands it to that
 * network's API with a shared callback. A network whose bonus was already paid, or whose
 * configured bonus is zero, has its badge hidden by refreshScreen.
 */
package com.fenvono.footballers.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvono.api.Plugins;
import com.fenvono.api.config.LoadConfig;
import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.plugins.PluginDisableException;
import com.fenvono.api.plugins.Soc;
import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocAPIHelper;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.SocType;
import com.fenvono.api.soc.facebook.FB;
import com.fenvono.api.soc.twitter.TW;
import com.fenvono.api.util.Utils;
import com.fenvono.api.view.UiTextView;
import com.fenvono.footballers.LevelActivity;
import com.fenvono.footballers.R;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.SocConfigHelper;
import com.fenvono.footballers.logic.Row;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Диалог для соц. сетей
 */
@SuppressLint("ViewConstructor")
public class SnApiDialog extends GameDialog {

    private SocAPIHelper socHelper;
    private String PossibleLetters;
    private Row brand;

    // Элементы диалога
    private LinearLayout Main;
    private FrameLayout LayoutFB, LayoutVK, LayoutTW, LayoutIN;
    private LevelActivity activity;

    public SnApiDialog(Context context, String Title, String PossibleLetters, Row brand) {
        super(context, Title);

        this.PossibleLetters = PossibleLetters;
        this.brand = brand;
        // The context must be a LevelActivity; it is also cast to GameActivity in the superclass.
        // getShareBitmap is called on it later.
        activity = (LevelActivity) context;

        // If the plugin cannot be enabled, construction carries on without it.
        try {
            DialogActivity.enablePlugin(Plugins.SOCAPI, SocConfigHelper.getInstance());
        } catch (PluginDisableException e) {
        }

        socHelper = new SocAPIHelper(
                new HTTPHelper(getContext()),
                "type=1");

        // записываем ссылку по умолчанию
        socHelper.setDefaultLink(Config.getConfig().getString("defaultSocLink"))
                .setDefaultMessage(getContext().getResources().getString(R.string.SHARE_GAME))
                .setDefaultLink(SocType.FB, Config.getConfig().getString("defaultSocFbLink"));

        // подгрузка данных соц сетей
        socHelper.load(null);

        // initialize must run before Config.load, because refreshScreen uses Main and the Layout
        // fields. Both the success and the already-loaded callbacks redraw. On error or connection
        // failure the view stays as initialize drew it.
        initialize();
        Config.load(context, new LoadConfig.OnSuccessListener() {
            @Override
            public void onSuccess() {
                refreshScreen();
            }

            @Override
            public void alreadyLoaded() {
                refreshScreen();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onInternetConnectionFailed() {

            }
        });

        // The VK row is shown only when Utils.isRus() is true.
        if (!Utils.isRus()) {
            Main.findViewById(R.id.vkSocLayout).setVisibility(View.GONE);
        } else {
            Main.findViewById(R.id.vkSocLayout).setVisibility(View.VISIBLE);
        }
    }

    private void initialize() {
        hideIcon();

        LayoutInflater Inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Main = (LinearLayout) Inflater.inflate(R.layout.snapi_ask, null);

        // контейнер соц сетей, которые будут выводиться
        LayoutFB = (FrameLayout) Main.findViewById(R.id.fbBonus);
        LayoutVK = (FrameLayout) Main.findViewById(R.id.vkBonus);
        LayoutTW = (FrameLayout) Main.findViewById(R.id.twBonus);
        LayoutIN = (FrameLayout) Main.findViewById(R.id.inBonus);

        Button BtnShareFB = (Button) Main.findViewById(R.id.facebook);
        Button BtnShareVK = (Button) Main.findViewById(R.id.vk);
        Button BtnShareTW = (Button) Main.findViewById(R.id.twitter);
        Button BtnShareIn = (Button) Main.findViewById(R.id.instagram);

        // One listener serves all four buttons; socShare tells them apart by the tapped view's id.
        View.OnClickListener socListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // если данные не подгружены
                if (!socHelper.isLoaded()) {
                    // подгружаем также вызываем отправку записи
                    socHelper.load(new SocAPIHelper.SocAPIHelperListener() {
                        @Override
                        public void onLoadFinished() {
                            socShare(v.getId());
                        }

                        @Override
                        public void onInetConnectionFailed() {
                            // If the reload fails for lack of a connection, a toast is shown and
                            // nothing is shared.
                            DialogActivity.makeToast(DialogActivity.getResources().getString(R.string.inet_error));
                        }
                    });

                } else {
                    // данные есть, отпраляем запись
                    socShare(v.getId());
                }
            }
        };

        BtnShareFB.setOnClickListener(socListener);
        BtnShareVK.setOnClickListener(socListener);
        BtnShareTW.setOnClickListener(socListener);
        BtnShareIn.setOnClickListener(socListener);

        refreshScreen();
        addToContent(Main);
    }

    /**
     * Создаем и отправляем запись
     *
     * @param viewID id вью, на которое тапнули
     */
    private void socShare(int viewID) {
        // переменные, которые необходимо определить
        SocType socType = SocType.FB;
        // If the id matches none of the four cases, these Facebook defaults are used.
        String bonusKey = "FbSocBonus";

        // определяем соц. сеть по id вью
        switch (viewID) {
            case R.id.facebook:
                socType = SocType.FB;
                bonusKey = "FbSocBonus";
                break;

            case R.id.vk:
                socType = SocType.VK;
                bonusKey = "VkSocBonus";
                break;

            case R.id.twitter:
                socType = SocType.TW;
                bonusKey = "TwiSocBonus";
                break;

            case R.id.instagram:
                socType = SocType.IN;
                bonusKey = "InSocBonus";
                break;
        }

        // making final vars
        final String finalBonusKey = bonusKey;

        // создаем запись
        final SocBuilder socBuilder = socHelper.getSocBuilder(socType);
        final SocType finalSocType = socType;

        if (finalSocType == SocType.FB) {
            socBuilder.setTitle(DialogActivity.getResources().getString(R.string.APP_NAME));
        }

        // The LevelActivity bitmap is attached only when it is not null. The Instagram and VK
        // paths send socBuilder with this bitmap. The Facebook path sets a null bitmap on its own
        // builder and uses an image URL instead.
        Bitmap bp = activity.getShareBitmap(finalSocType);
        if (bp != null) {
            socBuilder.setBitmap(bp);
        }

        try {
            // One callback serves every network. Both outcomes hide the progress indicator and
            // report the result with a toast.
            SocCallback socCallback = new SocCallback() {

                @Override
                public void onSuccess(String message) {
                    DialogActivity.hideProgress();
                    // Начисляем юзеру бонус за социальные сети (один раз)
                    if (!DialogActivity.getSharedPrefs().getBoolean(finalBonusKey, false) && getSocBonus(finalSocType) > 0) {
                        DialogActivity.getSharedPrefs().edit().putBoolean(finalBonusKey, true).apply();
                        DialogActivity.setMoney(getSocBonus(finalSocType));
                        DialogActivity.makeToast("+" + getSocBonus(finalSocType) + " " + getResources().getString(R.string.COINS_SMALL));
                        refreshScreen();
                    } else if (finalSocType != SocType.IN) {
                        DialogActivity.makeToast(getResources().getString(R.string.SUCCESS));
                    }
                }

                @Override
                public void onError(SocErrors error) {
                    DialogActivity.hideProgress();

                    // если это инстаграм и он не установлен
                    if (finalSocType == SocType.IN && error == SocErrors.APP_NOT_INSTALLED) {
                        // выводим соответствующее уведомление и не показываем ошибку
                        DialogActivity.makeToast("Instagram is not installed");

                    } else {
                        // в противном случае (везде кроме инсты и случая, когда приложение не установлено) выводим ошибку
                        DialogActivity.makeToast(getResources().getString(R.string.snapi_error));
                    }
                }
            };

            // twitter
            if (socType == SocType.TW) {
                // create new soc builder
                SocBuilder twSocBuilder = socHelper.getSocBuilder(SocType.TW);
                // The Twitter title is the default message with PossibleLetters appended directly,
                // with no separator.
                String message = socBuilder.getMessage() + PossibleLetters;
                twSocBuilder.setTitle(message);

                if(DialogActivity.getTracker() != null) {
                    DialogActivity.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("sharing on " + SocType.TW)
                            .setAction("click")
                            .setLabel(socBuilder.getMessage())
                            .build());
                }

                // share
                TW twAPI = new TW(((SocAPI) DialogActivity.getPlugin(Plugins.SOCAPI).getAPI()));
                // Only the Twitter path shows progress before sharing. The callback's hideProgress
                // calls cover it once the share completes.
                DialogActivity.showProgress();
                twAPI.shareDialog(socCallback, twSocBuilder);

                // facebook
            } else if (socType == SocType.FB) {
                if(DialogActivity.getTracker() != null) {
                    DialogActivity.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("sharing on " + socType)
                            .setAction("click")
                            .setLabel(socBuilder.getMessage())
                            .build());
                }

                SocBuilder fbSocBuilder = socHelper.getSocBuilder(SocType.FB);
                fbSocBuilder.setTitle(socBuilder.getMessage());
                // Line breaks are removed from the letters for the Facebook message.
                fbSocBuilder.setMessage(PossibleLetters.replace("\n", ""));
                fbSocBuilder.setBitmap(null);
                // The image URL is Config's SocPath string followed directly by the brand's image
                // name.
                fbSocBuilder.setImage(Config.getConfig().getString("SocPath") + brand.getImage());

                // share
                FB fbAPI = new FB(((SocAPI) DialogActivity.getPlugin(Plugins.SOCAPI).getAPI()));
                fbAPI.shareDialog(socCallback, fbSocBuilder, false);

                // instagram
            } else if (socType == SocType.IN) {
                // in
                ((Soc) DialogActivity.getPlugin(Plugins.SOCAPI)).getAPI().share(SocType.IN, socCallback, socBuilder);
            } else if (Utils.isRus()) {
                // vk
                ((Soc) DialogActivity.getPlugin(Plugins.SOCAPI)).getAPI().share(SocType.VK, socCallback, socBuilder);
            }
        } catch (PluginDisableException e) {
            e.printStackTrace();
            // Any PluginDisableException raised on these share paths ends in the generic share
            // error toast.
            DialogActivity.makeToast(getResources().getString(R.string.snapi_error));
        }
    }

    /**
     * Calls refreshMain first so the owner redraws. Then, for each network, it shows a "+ N" badge
     * (for example "+ 30" when the configured bonus is 30 and unpaid) or hides that network's
     * container. This method only ever hides containers; it never makes one visible again.
     */
    private void refreshScreen() {

        refreshMain();

        if (!DialogActivity.getSharedPrefs().getBoolean("FbSocBonus", false) && getSocBonus(SocType.FB) != 0) {
            ((UiTextView) Main.findViewById(R.id.fbCoins)).setText("+ " + String.valueOf(getSocBonus(SocType.FB)));

        } else {
            LayoutFB.setVisibility(LinearLayout.GONE);
        }

        if (!DialogActivity.getSharedPrefs().getBoolean("VkSocBonus", false) && getSocBonus(SocType.VK) != 0) {
            ((UiTextView) Main.findViewById(R.id.vkCoins)).setText("+ " + String.valueOf(getSocBonus(SocType.VK)));

        } else {
            LayoutVK.setVisibility(LinearLayout.GONE);
        }

        if (!DialogActivity.getSharedPrefs().getBoolean("TwiSocBonus", false) && getSocBonus(SocType.TW) != 0) {
            ((UiTextView) Main.findViewById(R.id.twCoins)).setText("+ " + String.valueOf(getSocBonus(SocType.TW)));

        } else {
            LayoutTW.setVisibility(LinearLayout.GONE);
        }

        if (!DialogActivity.getSharedPrefs().getBoolean("InSocBonus", false) && getSocBonus(SocType.IN) != 0) {
            ((UiTextView) Main.findViewById(R.id.inCoins)).setText("+ " + String.valueOf(getSocBonus(SocType.IN)));

        } else {
            LayoutIN.setVisibility(LinearLayout.GONE);
        }
    }

    /*
     *	Получаем кол-во бабок, которые нужно начислить пользователю для этой соц. сети
     */
    private int getSocBonus(SocType type) {
        int returns = 0;

        switch (type) {
            case FB:
                returns = Config.getConfig().getInt("FbSocBonus");
                break;

            case VK:
                returns = Config.getConfig().getInt("VkSocBonus");
                break;

            case TW:
                returns = Config.getConfig().getInt("TwSocBonus");
                break;

            case IN:
                returns = Config.getConfig().getInt("InSocBonus");
                break;
        }

        return returns;
    }
}
