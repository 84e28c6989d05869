// 自 stime 起的时长, 以天、时、分、秒表示
function duration(stime) {
    var s = Math.floor((new Date() - stime) / 1000);
    return Math.floor(s / 86400) + '天' + Math.floor(s % 86400 / 3600) + '时' + Math.floor(s % 3600 / 60) + '分' + s % 60 + '秒';
}
