-- Prints every ad event, then calls a few functions of each bridge.
local function printEvent(event)
    local fields = {}
    for key, value in pairs(event) do
        fields[#fields + 1] = key .. "=" .. tostring(value)
    end
    table.sort(fields)
    print(table.concat(fields, " "))
end
for _, name in ipairs{"SuperawesomeEvent", "AdmobEvent", "ChartboostEvent", "lib_ads_event"} do
    Runtime:addEventListener(name, printEvent)
end

local sa = require "plugin.cydenia.lib_ads.superawesome"
print("init", sa.init())
print("check_webview", sa.check_webview())
print("load_interstitial", sa.load_interstitial("30471"))
print("load_video", sa.load_video("30479"))

-- Shows each ad once it has loaded.
Runtime:addEventListener("SuperawesomeEvent", function(event)
    if event.status == "loaded" and event.type == "interstitial" then
        print("show_interstitial", sa.show_interstitial(event.placement_id))
    elseif event.status == "loaded" then
        print("show_video", sa.show_video(event.placement_id))
    end
end)

Admob("load_interstitial", "example-interstitial-id", "test")
Admob("load_banner", "example-banner-id", "test", "child_directed", "dff", nil, "bottom")
Runtime:addEventListener("AdmobEvent", function(event)
    if event.type == "interstitial" and event.status == "loaded" then
        Admob("isLoaded", "", nil, nil, nil, function(loaded)
            print("Admob isLoaded", loaded)
            Admob("show_interstitial")
        end)
    end
end)

Chartboost("init", "example-app-id", "example-app-signature")
Chartboost("load")
Runtime:addEventListener("ChartboostEvent", function(event)
    if event.status == "loaded" then
        print("Chartboost isLoaded", Chartboost("isLoaded"))
        Chartboost("show")
    elseif event.status == "opened" then
        print("Chartboost back_button", Chartboost("x", "back_button"))
    end
end)
