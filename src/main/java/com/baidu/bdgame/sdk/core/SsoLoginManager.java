/*
 * Races three SSO connections at once and merges their outcomes into one. The first source to
 * report a result is forwarded to the listener, and then all sources are detached. Failure is
 * forwarded only after every source has failed. Each connection gets a SourceCallback carrying its
 * index, and finishedSources collects the distinct failed indices.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * 尝试通过百度系 APP 登录
 */
public class SsoLoginManager {
    interface SourceFactory {
        SsoConnection createSource(Context context);
    }

    private static final int MAX_SOURCES = 3;
    private Context context;
    private SsoResultListener listener;
    private List<SsoConnection> sources = new ArrayList<SsoConnection>(MAX_SOURCES);
    private HashSet<Integer> finishedSources = new HashSet<Integer>(MAX_SOURCES);
    private boolean cancelled = false;

    private SsoLoginManager(Context context) {
        this.context = context;
    }

    public static SsoLoginManager create(Context context) {
        SsoLoginManager instance = new SsoLoginManager(context);

        // #1 百度搜索框
        instance.addSource(new SourceFactory() {
            @Override
            public SsoConnection createSource(Context context) {
                return SsoConnection.newSearchboxSource(context);
            }
        });

        // #2 手机助手
        instance.addSource(new SourceFactory() {
            @Override
            public SsoConnection createSource(Context context) {
                return SsoConnection.newAppSearchSource(context);
            }
        });

        // #3 贴吧
        instance.addSource(new SourceFactory() {
            @Override
            public SsoConnection createSource(Context context) {
                return SsoConnection.newTiebaSource(context);
            }
        });

        return instance;
    }

    private SsoLoginManager addSource(SourceFactory factory) {
        if (factory != null) {
            SsoConnection source = factory.createSource(context);
            if (source != null) {
                sources.add(source);
            }
        }

        return this;
    }

    public void setListener(SsoResultListener listener) {
        this.listener = listener;
    }

    public void start() {
        // With no sources, failure is reported immediately and synchronously.
        if (sources.size() <= 0) {
            notifyFailure();

        } else {
            for (int i = 0; i < sources.size(); ++i) {
                SsoConnection source = sources.get(i);
                // The listener is set before start because a failed bind on the main thread
                // reports onFailure synchronously inside start(), while this loop is still
                // running.
                source.setListener(new SourceCallback(i));
                source.start();
            }
        }
    }

    public void cancel() {
        cancelled = true;

        for (int i = 0; i < sources.size(); ++i) {
            SsoConnection connection = sources.get(i);
            connection.detach();
        }

        // After clearing, later size checks compare against zero; the cancelled flag keeps any
        // such late call from notifying.
        sources.clear();
    }

    class SourceCallback implements SsoResultListener {
        private int sourceIndex = -1;

        SourceCallback(int sourceIndex) {
            this.sourceIndex = sourceIndex;
        }

        @Override
        public void onResult(JSONObject json) {
            if (!cancelled) {
                notifyResult(json);
            }

            // cancel runs even when the manager is already cancelled; a repeat call just finds an
            // empty list.
            cancel();
        }

        @Override
        public void onFailure() {
            // finishedSources is a HashSet, so a source that fails twice counts only once. With
            // three sources, failures from indices 0 and 2 give 2 < 3, so the manager keeps
            // waiting. A failure from index 1 then gives 3 >= 3, so failure is reported.
            finishedSources.add(sourceIndex);

            if (finishedSources.size() >= sources.size()) {
                // 所有登录尝试都失败，终止失败！
                if (!cancelled) {
                    notifyFailure();
                }

                cancel();
            }
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    private void notifyResult(JSONObject json) {
        if (listener != null) {
            listener.onResult(json);
        }
    }
}
